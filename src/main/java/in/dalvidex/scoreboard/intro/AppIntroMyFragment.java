/*
 * Intro slide fragment that shows a title, a description and an image over a solid background.
 * newInstance packs the content into the arguments bundle, and onCreate copies it into fields.
 * When there is saved state, onActivityCreated overwrites those fields from it, and onCreateView
 * applies the fields to the inflated fragment_my_intro2 layout. onSaveInstanceState writes the
 * drawable, texts and colours back under the same keys used for the arguments.
 */
package in.dalvidex.scoreboard.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.util.CustomFontCache;

import in.dalvidex.scoreboard.BaseApplication;
import in.dalvidex.scoreboard.R;

/**
 * Intro slide showing a title, a description and an image on a coloured background.
 */
public final class AppIntroMyFragment extends Fragment {
    /**
     * These keys name entries in both the arguments bundle and the saved-state bundle.
     */
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_TITLE_TYPEFACE = "title_typeface";
    protected static final String ARG_DESC = "desc";
    protected static final String ARG_DESC_TYPEFACE = "desc_typeface";
    protected static final String ARG_DRAWABLE = "drawable";
    protected static final String ARG_BG_COLOR = "bg_color";
    protected static final String ARG_TITLE_COLOR = "title_color";
    protected static final String ARG_DESC_COLOR = "desc_color";

    private int drawable;
    private String title;
    private String description;
    private int bgColor;
    private int titleColor;
    private int descColor;
    private int layoutId;
    private String titleTypeface;
    private String descTypeface;


    /**
     * The root container whose background takes bgColor.
     */
    private LinearLayout mainLayout;

    /**
     * Passes 0 for both text colours, which onCreateView reads as "keep the layout's own colours".
     */
    public static AppIntroMyFragment newInstance(CharSequence title, CharSequence description, int imageDrawable, int bgColor) {
        return newInstance(title, description, imageDrawable, bgColor, 0, 0);
    }
    public static AppIntroMyFragment newInstance(CharSequence title, CharSequence description, int imageDrawable, int bgColor, int titleColor, int descColor) {
        AppIntroMyFragment appIntroMyFragment = new AppIntroMyFragment();
        Bundle args = new Bundle();
        // title and description must be non-null, since toString() is called on them.
        args.putString(ARG_TITLE, title.toString());
        // Both typeface keys are stored with null. onCreate therefore finds the keys present and
        // reads null, and onCreateView skips setting a typeface.
        args.putString(ARG_TITLE_TYPEFACE, null);
        args.putString(ARG_DESC, description.toString());
        args.putString(ARG_DESC_TYPEFACE, null);
        args.putInt(ARG_DRAWABLE, imageDrawable);
        args.putInt(ARG_BG_COLOR, bgColor);
        args.putInt(ARG_TITLE_COLOR, titleColor);
        args.putInt(ARG_DESC_COLOR, descColor);
        appIntroMyFragment.setArguments(args);

        return appIntroMyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // A missing or empty bundle leaves every field at its default: 0 for ints and null for
        // strings.
        if (getArguments() != null && getArguments().size() != 0) {
            drawable = getArguments().getInt(ARG_DRAWABLE);
            title = getArguments().getString(ARG_TITLE);
            // If a typeface key is absent, the field becomes the empty string rather than null,
            // and onCreateView then asks CustomFontCache for that name.
            titleTypeface = getArguments().containsKey(ARG_TITLE_TYPEFACE) ? getArguments().getString(ARG_TITLE_TYPEFACE) : "";
            description = getArguments().getString(ARG_DESC);
            descTypeface = getArguments().containsKey(ARG_DESC_TYPEFACE) ? getArguments().getString(ARG_DESC_TYPEFACE) : "";
            bgColor = getArguments().getInt(ARG_BG_COLOR);
            titleColor = getArguments().containsKey(ARG_TITLE_COLOR) ? getArguments().getInt(ARG_TITLE_COLOR) : 0;
            descColor = getArguments().containsKey(ARG_DESC_COLOR) ? getArguments().getInt(ARG_DESC_COLOR) : 0;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the fragment is recreated from saved state, these values replace the ones taken
        // from the arguments.
        if (savedInstanceState != null) {
            drawable = savedInstanceState.getInt(ARG_DRAWABLE);
            title = savedInstanceState.getString(ARG_TITLE);
            titleTypeface = savedInstanceState.getString(ARG_TITLE_TYPEFACE);
            description = savedInstanceState.getString(ARG_DESC);
            descTypeface = savedInstanceState.getString(ARG_DESC_TYPEFACE);
            bgColor = savedInstanceState.getInt(ARG_BG_COLOR);
            titleColor = savedInstanceState.getInt(ARG_TITLE_COLOR);
            descColor = savedInstanceState.getInt(ARG_DESC_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_intro2, container, false);
        BaseApplication.loadFonts(rootView);
        TextView titleText = rootView.findViewById(R.id.title);
        TextView descText = rootView.findViewById(R.id.description);
        ImageView imageView = rootView.findViewById(R.id.image);
        mainLayout = rootView.findViewById(R.id.main);

        // Setting title
        titleText.setText(title);
        // 0 is treated as "no colour given", so a colour value of exactly 0 is never applied to
        // the text.
        if (titleColor != 0) {
            titleText.setTextColor(titleColor);
        }
        if (titleTypeface != null) {
            // The font is applied only when CustomFontCache returns one for the name; otherwise
            // the font set by loadFonts stays.
            if (CustomFontCache.get(titleTypeface, getContext()) != null) {
                titleText.setTypeface(CustomFontCache.get(titleTypeface, getContext()));
            }
        }

        // Setting description
        descText.setText(description);
        if (descColor != 0) {
            descText.setTextColor(descColor);
        }
        if (descTypeface != null) {
            if (CustomFontCache.get(descTypeface, getContext()) != null) {
                descText.setTypeface(CustomFontCache.get(descTypeface, getContext()));
            }
        }

        imageView.setImageResource(drawable);

        // The background is set unconditionally, so a bgColor of 0 gives a transparent background.
        mainLayout.setBackgroundColor(bgColor);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Written under the argument keys, so onActivityCreated reads them back by the same names.
        out.putInt(ARG_DRAWABLE, drawable);
        out.putString(ARG_TITLE, title);
        out.putString(ARG_DESC, description);
        out.putInt(ARG_BG_COLOR, bgColor);
        out.putInt(ARG_TITLE_COLOR, titleColor);
        out.putInt(ARG_DESC_COLOR, descColor);
        super.onSaveInstanceState(out);
    }

}
