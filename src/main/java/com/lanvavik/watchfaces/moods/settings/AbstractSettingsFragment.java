/*
 * Builds the watch face settings list in code and lets the user pick complication providers from a
 * preview of the face. onCreate first resolves the watch face component, then builds the
 * preference screen, then starts a provider lookup for every configured complication. Each lookup
 * result goes into the shared ComplicationProviderInfoStore and, once the preview exists, redraws
 * that complication's icon. Tapping a preview complication or a large image background entry opens
 * the system provider chooser, and its result refreshes the tapped complication. Choosing a color
 * or a background image writes to the default SharedPreferences and closes the activity, and
 * subclasses return null keys to leave entries out.
 */
package com.lanvavik.watchfaces.moods.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.preference.PreferenceIconHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvavik.watchfaces.common.util.SharedPreferencesUtil;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationProviderInfoStore;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationsUtil;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.AccentColor;

import java.util.concurrent.Executor;

/**
 * Receives taps from the preview view through ComplicationPickerView.TapEventListener.
 */
public abstract class AbstractSettingsFragment extends PreferenceFragment implements ComplicationPickerView
        .TapEventListener {

    // Request code for the complication provider chooser.
    private static final int REQUEST_CODE_COMPLICATION_PROVIDER = 10;

    // Accent colors offered for the style and background color choices.
    private static final AccentColor[] mStyles = {AccentColor.PINK, AccentColor.CYAN,
            AccentColor.PURPLE, AccentColor.ORANGE, AccentColor.SILVER};
    // Complication types accepted for the large image background.
    private static final int[] LARGE_IMAGE_TYPE = {ComplicationData.TYPE_LARGE_IMAGE};

    /**
     * Set each time the picker row's view is inflated and null until then, so provider results
     * that arrive earlier are only stored.
     */
    private ComplicationPickerView mComplicationPickerView;
    /**
     * Created and initialised in setUpComplicationsPickerView and released in onDestroy.
     */
    private ProviderInfoRetriever mProviderInfoRetriever;
    /**
     * Names the subclass's watch face service, and is passed to both the provider lookup and the
     * provider chooser.
     */
    private ComponentName mComponentName;
    /**
     * Id of the complication last tapped in the preview, or -1 before any tap; onActivityResult
     * uses it to refresh only that complication.
     */
    private int mTappedComplication = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before the two setup calls below, because the lookup they start and the
        // chooser click listeners both read it.
        mComponentName = new ComponentName(getContext(), getWatchFaceClass());

        setUpPreferenceItems();
        setUpComplicationsPickerView();
    }

    /**
     * Rows are placed by their setOrder value, not by the order they are added: picker 1, styles
     * 2, background 3, hands 4, digital time 5, notification icon 6. So the notification switch
     * ends up last even though it is added before the hands switch.
     */
    private void setUpPreferenceItems() {

        PreferenceScreen preferenceScreen = getPreferenceManager()
                .createPreferenceScreen(getContext());
        addComplicationPreference(preferenceScreen);
        addStylesPreference(preferenceScreen);
        // The full background submenu needs both keys. If either key is null, the screen falls
        // back to a single entry that opens the chooser for the large image complication, and
        // without large image support there is no background entry at all. For example, a subclass
        // that returns only a color key but supports large images gets the single chooser entry.
        if (getBackgroundColorKey() != null && getBackgroundImageKey() != null) {
            addBackgroundPreference(preferenceScreen);
        } else if (supportsLargeImageBackground()) {
            addLargeImageBackgroundPreference(preferenceScreen);
        }
        // Hide/show notification icon
        addNotificationIconPreference(preferenceScreen);
        // Hour/minute hands
        addShowHandsPreference(preferenceScreen);
        // Digital time
        addShowDigitalTimePreference(preferenceScreen);

        setPreferenceScreen(preferenceScreen);
    }

    private void setUpComplicationsPickerView() {
        // Each task handed to this executor runs on a newly started thread.
        mProviderInfoRetriever = new ProviderInfoRetriever(getContext(), new ProviderInfoExecutor());
        mProviderInfoRetriever.init();
        // Only need the complication ids.
        ComplicationSettingsModel[] complicationSettingsModels = getComplicationSettingsModels();
        // For example, three models with ids 1, 2 and 3 give {1, 2, 3}, and all three are looked
        // up in one call.
        int size = complicationSettingsModels.length;
        int[] complicationIds = new int[size];
        for (int i = 0; i < size; i++) {
            complicationIds[i] = complicationSettingsModels[i].getId();
        }
        refreshComplicationInfo(complicationIds);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list is looked up only when the superclass produced a view; only its top padding is
        // replaced, and the other three sides are kept.
        if (view != null) {
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            int padding = getResources().getDimensionPixelOffset(R.dimen.settings_complication_picker_view_top_padding);
            listView.setPadding(listView.getPaddingLeft(),
                    padding,
                    listView.getPaddingRight(),
                    listView.getPaddingBottom());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the retriever created during onCreate.
        if (mProviderInfoRetriever != null) {
            mProviderInfoRetriever.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_COMPLICATION_PROVIDER) {
            // Need to refresh the selected complication now that the user has selected (or
            // cancelled selecting) a provider.
            if (mTappedComplication != -1) {
                // A single id makes refreshComplicationInfo animate the redrawn icon.
                refreshComplicationInfo(mTappedComplication);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    private void addComplicationPreference(PreferenceScreen preferenceScreen) {
        // Carries the models and the preview background so the row can build a fresh picker view
        // whenever the list inflates it.
        Preference preference = new ComplicationPickerPreference(getActivity(),
                getComplicationSettingsModels(), getPickerBackgroundResource());
        preference.setOrder(1);
        preferenceScreen.addPreference(preference);
    }

    private void addStylesPreference(PreferenceScreen preferenceScreen) {
        // A null styles key leaves the color submenu out entirely.
        if (getStylesKey() != null) {
            // More Styles
            PreferenceScreen morePreference = getPreferenceManager().createPreferenceScreen(getContext());
            morePreference.setOrder(2);
            morePreference.setTitle(R.string.settings_color_title);
            morePreference.setIcon(R.drawable.settings_icon_styles);
            PreferenceIconHelper.wrapIcon(morePreference);
            // Each of the five accent colors gets a row with a tinted circle icon; tapping it
            // stores that color under the styles key and closes the activity.
            for (AccentColor style : mStyles) {
                Preference preference = new Preference(getContext());
                preference.setIcon(buildColorCircle(style.getColor()));
                preference.setTitle(style.getTitleResourceId());
                preference.setDefaultValue(style.getColor());
                PreferenceIconHelper.wrapIcon(preference);
                preference.setOnPreferenceClickListener(clickedPref -> {
                    saveValueAndFinish(getStylesKey(), style.getColor());
                    return true;
                });
                morePreference.addPreference(preference);
            }
            preferenceScreen.addPreference(morePreference);

        }
    }

    private void addBackgroundPreference(PreferenceScreen preferenceScreen) {

        PreferenceScreen preference = getPreferenceManager().createPreferenceScreen(getContext());
        preference.setOrder(3);
        preference.setTitle(getString(R.string.settings_background_title));
        preference.setIcon(R.drawable.settings_icon_bg_images);
        PreferenceIconHelper.wrapIcon(preference);
        // With large image support the custom image entry comes first in the submenu, followed by
        // the built-in images and then the colors, in the order they are added.
        if (supportsLargeImageBackground()) {
            addLargeImageBackgroundSubPreference(preference);
        }
        addBackgroundImagesScreen(preference);
        addBackgroundColorScreen(preference);
        preferenceScreen.addPreference(preference);
    }

    private void addLargeImageBackgroundPreference(PreferenceScreen preferenceScreen) {
        PreferenceScreen preference = getPreferenceManager().createPreferenceScreen(getContext());
        preference.setOrder(3);
        preference.setTitle(getString(R.string.settings_background_title));
        preference.setIcon(R.drawable.settings_icon_bg_images);
        PreferenceIconHelper.wrapIcon(preference);

        // This entry opens no submenu; its click listener launches the provider chooser for the
        // large image complication, limited to TYPE_LARGE_IMAGE providers.
        preference.setOnPreferenceClickListener(clickedPref -> {
                    launchComplicationProviderChooser(getLargeImageComplicationId(),
                            LARGE_IMAGE_TYPE, mComponentName);
                    return true;
                }
        );
        preferenceScreen.addPreference(preference);
    }

    private void addLargeImageBackgroundSubPreference(PreferenceScreen preferenceScreen) {
        PreferenceScreen preference = getPreferenceManager().createPreferenceScreen(getContext());
        preference.setTitle(getString(R.string.settings_background_custom_title));
        preference.setIcon(R.drawable.settings_icon_more);
        PreferenceIconHelper.wrapIcon(preference);
        preference.setOnPreferenceClickListener(clickedPref -> {
                    launchComplicationProviderChooser(getLargeImageComplicationId(), LARGE_IMAGE_TYPE,
                            mComponentName);
                    // The activity is finished right after the chooser is started.
                    getActivity().finish();
                    return true;
                }
        );
        preferenceScreen.addPreference(preference);
    }

    private void addNotificationIconPreference(PreferenceScreen preferenceScreen) {
        SwitchPreference preference = new SwitchPreference(getContext());
        preference.setOrder(6);
        preference.setTitle(R.string.settings_notification_icon_title);
        // The switch stores its own state under the subclass key, and it starts switched on.
        preference.setKey(getNotificationIconKey());
        preference.setDefaultValue(true);
        preferenceScreen.addPreference(preference);
    }

    private void addBackgroundImagesScreen(PreferenceScreen screen) {
        PreferenceScreen backgroundImageScreen = getPreferenceManager().createPreferenceScreen(getContext());
        backgroundImageScreen.setTitle(getString(R.string.settings_background_image_title));
        backgroundImageScreen.setIcon(R.drawable.settings_icon_bg_image);
        PreferenceIconHelper.wrapIcon(backgroundImageScreen);
        // Each row is a triple: index 0 is the icon resource, index 1 the value stored under the
        // image key, index 2 the title resource. The default getBackgroundImagesAndTitles returns
        // null, so any subclass that returns both background keys must also override it.
        for (int[] imageIconTitle : getBackgroundImagesAndTitles()) {
            Preference preference = new Preference(getContext());
            preference.setIcon(imageIconTitle[0]);
            preference.setTitle(imageIconTitle[2]);
            preference.setOnPreferenceClickListener(clickedPref -> {
                        // Picking an image also stores Color.TRANSPARENT under the color key, and
                        // picking a color stores Color.TRANSPARENT under the image key, so only
                        // one background kind is set at a time.
                        saveValueAndFinish(new String[]{
                                getBackgroundImageKey(),
                                getBackgroundColorKey()},
                                new Object[]{imageIconTitle[1], Color.TRANSPARENT});
                        return true;
                    }
            );
            backgroundImageScreen.addPreference(preference);
        }
        screen.addPreference(backgroundImageScreen);
    }

    private void addBackgroundColorScreen(PreferenceScreen screen) {
        PreferenceScreen backgroundColorScreen = getPreferenceManager().createPreferenceScreen(getContext());
        backgroundColorScreen.setTitle(getString(R.string.settings_background_color_title));
        backgroundColorScreen.setIcon(R.drawable.settings_icon_styles);
        PreferenceIconHelper.wrapIcon(backgroundColorScreen);
        for (AccentColor style : mStyles) {
            Preference preference = new Preference(getContext());
            preference.setIcon(buildColorCircle(style.getColor()));
            preference.setTitle(style.getTitleResourceId());
            PreferenceIconHelper.wrapIcon(preference);
            preference.setOnPreferenceClickListener(clickedPref -> {
                        // Mirror of the image case: the image key gets Color.TRANSPARENT and the
                        // color key gets the chosen color.
                        saveValueAndFinish(new String[]{getBackgroundImageKey(), getBackgroundColorKey()},
                                new Object[]{Color.TRANSPARENT, style.getColor()});
                        return true;
                    }
            );
            backgroundColorScreen.addPreference(preference);
        }
        screen.addPreference(backgroundColorScreen);
    }


    private void addShowHandsPreference(PreferenceScreen preferenceScreen) {
        // A null key hides this switch; otherwise it starts switched on and stores its state under
        // that key.
        if (showHandsKey() != null) {
            SwitchPreference preference = new SwitchPreference(getContext());
            preference.setTitle(R.string.settings_show_hands_title);
            preference.setOrder(4);
            preference.setKey(showHandsKey());
            preference.setDefaultValue(true);
            preferenceScreen.addPreference(preference);
        }
    }

    private void addShowDigitalTimePreference(PreferenceScreen preferenceScreen) {
        // Same pattern as the hands switch, ordered just after it.
        if (showDigitalTimeKey() != null) {
            SwitchPreference preference = new SwitchPreference(getContext());
            preference.setTitle(R.string.settings_show_digital_time_title);
            preference.setOrder(5);
            preference.setKey(showDigitalTimeKey());
            preference.setDefaultValue(true);
            preferenceScreen.addPreference(preference);
        }
    }

    private ShapeDrawable buildColorCircle(int color) {
        // Builds the icon for each color row: an oval tinted with the color, with a 20 by 20 pixel
        // intrinsic size.
        ShapeDrawable circle = new ShapeDrawable();
        circle.setShape(new OvalShape());
        circle.setTint(color);
        circle.setIntrinsicWidth(20);
        circle.setIntrinsicHeight(20);
        return circle;
    }

    private void saveValueAndFinish(String key, Object value) {
        // Single-key form that wraps the key and the value in one-element arrays.
        saveValueAndFinish(new String[]{key}, new Object[]{value});
    }

    /**
     * Save data into SharedPreferences.
     */
    private void saveValueAndFinish(String[] keys, Object[] values) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        // keys and values are parallel arrays, so values must hold at least as many entries as
        // keys.
        for (int i = 0; i < keys.length; i++) {
            SharedPreferencesUtil.putObject(editor, keys[i], values[i]);
        }
        // apply writes asynchronously, and the activity is closed right after without waiting for
        // the write.
        editor.apply();
        getActivity().finish();

    }

    @Override
    public void onComplicationTap(int complicationId, int[] complicationTypes) {
        // Remembered so onActivityResult knows which complication to refresh.
        mTappedComplication = complicationId;
        launchComplicationProviderChooser(complicationId, complicationTypes,
                mComponentName);
    }

    private void launchComplicationProviderChooser(int complicationId,
                                                   int[] complicationTypes,
                                                   ComponentName watchFace) {
        Intent complicationProviderChooserIntent =
                ComplicationsUtil.createProviderChooserIntent(getContext(),
                        watchFace,
                        complicationId,
                        complicationTypes);
        // Every launch uses the same request code, so onActivityResult relies on
        // mTappedComplication. Large image entries do not set it, so their result refreshes the
        // last tapped preview complication, or nothing when none was tapped.
        startActivityForResult(complicationProviderChooserIntent, REQUEST_CODE_COMPLICATION_PROVIDER);
    }

    // Executor to carry out the work on.
    private static class ProviderInfoExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            new Thread(command).start();
        }
    }

    private void refreshComplicationInfo(int... complicationIds) {
        // Null or empty input starts no lookup.
        if (complicationIds == null || complicationIds.length == 0) {
            return;
        }
        ProviderInfoRetriever.OnProviderInfoReceivedCallback onProviderInfoReceivedCallback =
                new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
                    @Override
                    public void onProviderInfoReceived(int complicationId,
                                                       ComplicationProviderInfo complicationProviderInfo) {
                        // The result is always stored; a picker view made later reads it.
                        ComplicationProviderInfoStore.getInstance()
                                .store(complicationId, complicationProviderInfo);
                        if (mComplicationPickerView != null) {
                            // animate is true only for a single-id refresh, which is what
                            // onActivityResult sends, so the initial lookup of several ids redraws
                            // without the highlight. With exactly one configured complication, the
                            // initial load animates too.
                            mComplicationPickerView.updateProviderIcon(complicationId,
                                    complicationIds.length == 1);
                        }
                    }
                };
        // Results come back through the callback one complication at a time.
        mProviderInfoRetriever.retrieveProviderInfo(
                onProviderInfoReceivedCallback, mComponentName, complicationIds);
    }

    /**
     * An inner class, so the view it builds is stored in the fragment's mComplicationPickerView
     * and reports taps to the fragment.
     */
    private class ComplicationPickerPreference extends Preference {

        private final ComplicationSettingsModel[] mComplicationSettingsModels;
        private final int mBackgroundResourceId;

        ComplicationPickerPreference(final Context context,
                                     ComplicationSettingsModel[] complicationSettingsModels,
                                     int backgroundResourceId) {
            super(context);
            mComplicationSettingsModels = complicationSettingsModels;
            mBackgroundResourceId = backgroundResourceId;
        }

        @Override
        protected View onCreateView(ViewGroup parent) {
            // The superclass view is created and then discarded; the row shows the inflated picker
            // layout instead.
            super.onCreateView(parent);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View preferenceView = inflater.inflate(R.layout.complication_picker_view, parent, false);
            // Each inflation replaces the fragment's reference, so later provider results update
            // the newest picker view.
            mComplicationPickerView = (ComplicationPickerView) preferenceView.findViewById(R.id.picker_view);
            mComplicationPickerView.setPreviewBackgroundResource(mBackgroundResourceId);
            mComplicationPickerView.setPreviewEventListener(AbstractSettingsFragment.this);
            // Models must be set before createComplications, which reads them together with the
            // stored provider info, so results that arrived earlier still show.
            mComplicationPickerView.setComplicationSettingsModels(mComplicationSettingsModels);
            mComplicationPickerView.createComplications(getLargeImageComplicationId());
            return preferenceView;
        }
    }

    /**
     * Each model's id is looked up at creation, and every model except the one whose id matches
     * getLargeImageComplicationId is shown in the preview.
     */
    protected abstract ComplicationSettingsModel[] getComplicationSettingsModels();

    /**
     * These key getters return null by default, which leaves out the matching rows; the background
     * submenu needs both the color key and the image key.
     */
    protected String getBackgroundColorKey() {
        return null;
    }

    protected String getBackgroundImageKey() {
        return null;
    }

    protected String getStylesKey() {
        return null;
    }

    protected String showHandsKey() {
        return null;
    }

    protected String showDigitalTimeKey() {
        return null;
    }

    protected abstract String getNotificationIconKey();

    /**
     * Rows of {icon resource, stored value, title resource}; see addBackgroundImagesScreen.
     */
    protected int[][] getBackgroundImagesAndTitles() {
        return null;
    }

    protected abstract int getLargeImageComplicationId();

    /**
     * Used to build the ComponentName of the watch face.
     */
    protected abstract Class getWatchFaceClass();

    protected abstract boolean supportsLargeImageBackground();

    protected abstract int getPickerBackgroundResource();

}
