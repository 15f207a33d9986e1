/*
 * Runs a two-step guided tour with MaterialShowcaseSequence: the menu button is highlighted first,
 * then the lead button. Both steps share one mask colour and the "got it" text, and each closes on
 * a touch. The sequence is keyed by LEAD_ONBOARDING_ID, so a different id would make the library
 * treat it as a separate tour.
 */
package net.lanranor.util;

import android.app.Activity;
import android.view.View;

import net.lanranor.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class Onboarding {

    private static final String LEAD_ONBOARDING_ID = "lead_onboarding";

    public static void lead(Activity activity, View menuButton, View leadButton) {

        ShowcaseConfig config = new ShowcaseConfig();
        // Every item in the sequence waits 1000 ms before it appears.
        config.setDelay(1000);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, LEAD_ONBOARDING_ID);
        sequence.setConfig(config);

        int maskColour = ResourceManager.getColor(R.color.onboarding_color);

        // Items are shown in the order they are added, so the menu step comes before the lead
        // button step.
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(activity)
                        .setTarget(menuButton)
                        .setTitleText(ResourceManager.getString(R.string.lead_onboard_menu_title))
                        .setContentText(ResourceManager.getString(R.string.lead_onboard_menu_description))
                        .setDismissText(ResourceManager.getString(R.string.lead_onboard_got_it))
                        .setMaskColour(maskColour)
                        .setDismissOnTouch(true)
                        .build()
        );


        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(activity)
                        .setTarget(leadButton)
                        .setTitleText(ResourceManager.getString(R.string.lead_onboard_button_title))
                        .setContentText(ResourceManager.getString(R.string.lead_onboard_button_description))
                        .setDismissText(ResourceManager.getString(R.string.lead_onboard_got_it))
                        .setMaskColour(maskColour)
                        .setDismissOnTouch(true)
                        .build()
        );

        // Both target views must already be laid out on screen for the highlights to find their
        // position.
        sequence.start();
    }
}
