/*
 * Initializes the ads SDK and loads the regular and bold typefaces from assets once per process,
 * keeping them in static fields for every screen. loadFonts walks a view tree and gives each
 * TextView a font chosen by its tag: bold selects the bold face, digit the digit face (the regular
 * font file, as no digit font ships in assets), and an empty or other tag gets the regular one.
 * Screens call it after setContentView.
 */
package in.dalvidex.scoreboard;

import android.app.Application;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

/**
 * Base {@link Application}
 */
public class BaseApplication extends Application {

	/*1. Tag 'digit' specifies the digits visible in the view should be in the digit font. 
	 * 2. Tag 'bold' specifies that font should be in bold*/
	private static final String FONT_TAG_DIGIT = "digit";
	/**
	 * Tags are compared exactly and are case-sensitive.
	 */
	private static final String FONT_TAG_BOLD = "bold";

	/**
	 * These are set in onCreate, which runs before any activity, so the getters return them once
	 * the app has started.
	 */
	private static Typeface sFontRegular;
	private static Typeface sFontBold;
	private static Typeface sFontDigit;

	@Override
        public void onCreate() {
                super.onCreate();
                MobileAds.initialize(this, getString(R.string.ad_mob_app_id));
                sFontRegular = Typeface.createFromAsset(getAssets(), "fonts/regular.ttf");
                sFontBold = Typeface.createFromAsset(getAssets(), "fonts/bold.ttf");
                sFontDigit = sFontRegular;
        }

	/**
	 * loads font base on the font family tag set using xml
	 */
	public static void loadFonts(View root) {
		if(root == null)
			return;
		// load font based on tag id set for different
		// view to give visual competitiveness
		if(root instanceof TextView) {
			String tag;
			try {
				// A non-String tag makes the cast throw; the catch treats that view as untagged,
				// so it gets the regular font.
				tag = (String) root.getTag();
			} catch (Exception nfe) {
				tag = null;
			}// end try catch
			Typeface typeface;
			if(TextUtils.isEmpty(tag)) {
				typeface = getFontRegular();
			} else {
				switch (tag) {
				case FONT_TAG_BOLD:
					typeface = getFontBold();
					break;
				case FONT_TAG_DIGIT:
					typeface = getFontDigit();
					break;
				default:
					typeface = getFontRegular();
				}// end switch
			}// end if
			((TextView) root).setTypeface(typeface);
		} else if(root instanceof ViewGroup) {
			// Only TextViews and their subclasses get a font; other leaf views are skipped, and
			// groups are searched to any depth.
			for(int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				loadFonts(((ViewGroup) root).getChildAt(i));
			}// end for
		}
	}

	/**
	 * @return {@link Typeface} of the regular font
	 */
	public static Typeface getFontRegular() {
		return sFontRegular;
	}//end getFontRegular()

	/**
	 * @return {@link Typeface} of the bold font
	 */
	public static Typeface getFontBold() {
		return sFontBold;
	}//end getFontBold()

	/**
	 * @return {@link Typeface} of the digit font
	 */
	public static Typeface getFontDigit() {
		return sFontDigit;
	}//end getFontDigit()
}//end class
