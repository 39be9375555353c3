/*
 * Shared constants: four corner indexes and an argument key for a game id.
 */
package in.dalvidex.scoreboard;

// common for bdm & tns
public interface BdmTnsCommon {
  int IDX_TOP_LEFT = 3;
  int IDX_TOP_RIGHT = 2;
  int IDX_BOTTOM_LEFT = 1;
  int IDX_BOTTOM_RIGHT = 4;
  String ARG_GAME_ID = "argGameId";
}
