/*
 * Shows backup entries (files and folders) in a list where tapping a file row opens a strip of
 * actions under it: rename, share, restore and delete. One shared index, currentClickedPos,
 * records which row is open. Taps change it and call notifyDataSetChanged, and onBindViewHolder
 * then shows the strip only for that index and hides it on every other row, so at most one row is
 * open. Folder taps and action choices both go out through OptionClickedListener, with the model
 * and, for actions, a mode constant from BackupRestoreActivity.
 */
package in.dalvidex.scoreboard.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.BackupRestoreActivity;
import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;
import in.dalvidex.scoreboard.model.BackupFileModel;
import in.dalvidex.scoreboard.util.Util;

public class BackupFileAdapter extends BaseRecyclerAdapter<BackupFileModel, BackupFileAdapter.BackupFileViewHolder> {

  private Context context;
  /**
   * Adapter position of the file row whose actions are open, or -1 when none is; every bind
   * compares its position against it.
   */
  private int currentClickedPos = -1;

  /**
   * May stay null; each callback site checks it first, so without a listener clicks only change
   * the selection.
   */
  private OptionClickedListener optionClickListener;


  public BackupFileAdapter(Context context) {
    super(context);
    this.context = context;
  }

  public void setOptionClickedListener(OptionClickedListener listener) {
    optionClickListener = listener;
  }

  @Override
  public BackupFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_backup, viewGroup, false);
    // Fonts are applied once per inflated row rather than per bind, since holders are reused.
    BaseApplication.loadFonts(view);
    return new BackupFileViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final BackupFileViewHolder holder, int position) {
    // A null entry returns early, leaving the recycled row's views as they were last bound.
    BackupFileModel model = items.get(position);

    if (null == model) {
      return;
    }

    holder.ivFileType.setImageResource(model._type == BackupFileModel.TYPE_FILE ? R.drawable.ic_file :
        R.drawable.ic_folder);
    holder.tvFileName.setText(model._name);

    // Size and time apply only to files; folders hide the line with GONE so it takes no space.
    if (BackupFileModel.TYPE_FILE == model._type) {
      holder.tvSizeTime.setVisibility(View.VISIBLE);
      holder.tvSizeTime.setText(Util.getBackupFileSizeAndTime(model._size, model._createTime));
    } else {
      holder.tvSizeTime.setVisibility(View.GONE);
    }

    // Rebinding the open row toggles it: if its strip is already on screen it closes and the
    // selection clears, otherwise it opens. For example, after a tap sets currentClickedPos to 3,
    // row 3 binds with its strip hidden and shows it, while every other row gets GONE.
    if (position == currentClickedPos) {
      if (holder.llOptions.isShown()) {
        holder.llOptions.setVisibility(View.GONE);
        currentClickedPos = -1;
      } else {
        holder.llOptions.setVisibility(View.VISIBLE);
      }

    } else {
      holder.llOptions.setVisibility(View.GONE);
    }
  }

  /**
   * Returns -1 when no row is open.
   */
  public int getCurrentClickedPos() {
    return currentClickedPos;
  }

  /**
   * Callbacks for moving into a folder and for the four row actions; option is one of
   * BackupRestoreActivity's MODE_ constants.
   */
  public interface OptionClickedListener {
    void onDirectoryClick(BackupFileModel backupFile);

    void onBackupOptionClick(int option, BackupFileModel backupFileModel);
  }

  class BackupFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final GestureDetector detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return false;
      }

      @Override
      public void onShowPress(MotionEvent e) {
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        int adapterPos = getAdapterPosition();

        if (currentClickedPos != adapterPos) { //fresh click
          currentClickedPos = adapterPos;
        } else { //second click on the same item deselects it
          currentClickedPos = -1;
        }

        notifyDataSetChanged();
        return false;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {
      }

      @Override
      public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
      }
    });

    ImageView ivFileType;
    private LinearLayout llOptions;

    AppCompatTextView tvFileName;
    AppCompatTextView tvSizeTime;

    BackupFileViewHolder(View itemView) {
      super(itemView);

      ivFileType = itemView.findViewById(R.id.iv_file_type);
      tvFileName = itemView.findViewById(R.id.tv_backup_file_name);
      tvSizeTime = itemView.findViewById(R.id.tv_backup_file_time);

      llOptions = itemView.findViewById(R.id.ll_backup_file_options);

      ImageView ivRename = itemView.findViewById(R.id.iv_rename_view);
      ImageView ivShare = itemView.findViewById(R.id.iv_share_view);
      ImageView ivRestore = itemView.findViewById(R.id.iv_restore_view);
      ImageView ivDelete = itemView.findViewById(R.id.iv_delete);

      itemView.setOnClickListener(this);
      ivRename.setOnClickListener(this);
      ivShare.setOnClickListener(this);
      ivRestore.setOnClickListener(this);
      ivDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // NO_POSITION means the holder is not tied to a current item, so the click is dropped before
      // items.get could throw.
      int clickedPosition = getAdapterPosition();
      if (clickedPosition == RecyclerView.NO_POSITION) {
        return;
      }
      BackupFileModel model = items.get(clickedPosition);
      Util.log("Adapter position: " + clickedPosition + ", path: " + model._fullPath);

      switch (v.getId()) {
        // Row taps: a folder clears the selection and hands off to the listener. A file toggles
        // its own selection, so a second tap closes it, and the full refresh rebinds every row so
        // any other open row closes.
        case R.id.cv_backup: {
          if (model._type == BackupFileModel.TYPE_DIRECTORY) {
            currentClickedPos = -1;
            if (null != optionClickListener) {
              optionClickListener.onDirectoryClick(model);
            }
          } else {
            if (currentClickedPos != clickedPosition) { //fresh click
              currentClickedPos = clickedPosition;
            } else { //second click on the same item deselects it
              currentClickedPos = -1;
            }
            notifyDataSetChanged();
          }
          break;
        }

        case R.id.iv_rename_view: {
          if (null != optionClickListener) {
            optionClickListener.onBackupOptionClick(BackupRestoreActivity.MODE_RENAME, model);
          }
          // The strip is hidden on this holder directly and the selection cleared without a
          // refresh, because no other row is open.
          llOptions.setVisibility(View.GONE);
          currentClickedPos = -1;
          break;
        }

        case R.id.iv_share_view: {
          if (null != optionClickListener) {
            optionClickListener.onBackupOptionClick(BackupRestoreActivity.MODE_SHARE, model);
          }
          llOptions.setVisibility(View.GONE);
          currentClickedPos = -1;
          break;
        }

        case R.id.iv_restore_view: {
          if (null != optionClickListener) {
            optionClickListener.onBackupOptionClick(BackupRestoreActivity.MODE_RESTORE, model);
          }
          llOptions.setVisibility(View.GONE);
          currentClickedPos = -1;
          break;
        }

        case R.id.iv_delete: {
          if (null != optionClickListener) {
            optionClickListener.onBackupOptionClick(BackupRestoreActivity.MODE_DELETE, model);
          }
          llOptions.setVisibility(View.GONE);
          currentClickedPos = -1;
          break;
        }
      }
    }
  }
}
