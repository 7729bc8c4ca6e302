/*
 * Drives MainActivity as a user would and reads back its screen through Screen. Each test launches
 * the activity, which also starts the HTTPS server that answers product records by barcode, then
 * feeds codes to the preview's decoder or taps views. Screen.scan returns once the progress dialog
 * closes, so checks after it see the finished lookup; Screen.decode does not wait.
 */
package org.syviro.koikonmange;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsToolbarPreviewAndEmptyProduct() throws Exception {
        MainActivity activity = Screen.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_about));
        assertNotNull(activity.findViewById(R.id.cameraPreview));
        assertEquals("", Screen.name(activity));
        assertEquals("nutriscore_blank", Screen.score(activity));
        // At start the list has no adapter at all, not an empty one.
        assertNull(((ListView) activity.findViewById(R.id.listViewInfos)).getAdapter());
    }

    /** Records what the preview reports of its torch. */
    private static List<String> torch(MainActivity activity) {
        // Collects torch callbacks only from the moment this is called, so it must be installed
        // before the taps or scans it should record.
        List<String> states = new ArrayList<>();
        ((DecoratedBarcodeView) activity.findViewById(R.id.cameraPreview)).setTorchListener(
                new DecoratedBarcodeView.TorchListener() {
                    @Override
                    public void onTorchOn() {
                        states.add("on");
                    }

                    @Override
                    public void onTorchOff() {
                        states.add("off");
                    }
                });
        return states;
    }

    @Test
    public void tapsOnPreviewToggleTorch() throws Exception {
        MainActivity activity = Screen.launch();
        List<String> torch = torch(activity);
        activity.findViewById(R.id.cameraPreview).performClick();
        activity.findViewById(R.id.cameraPreview).performClick();
        // Two taps toggle: the first turns the torch on and the second turns it off.
        assertEquals(asList("on", "off"), torch);
    }

    @Test
    public void scanShowsProductAndTurnsTorchOff() throws Exception {
        MainActivity activity = Screen.launch();
        List<String> torch = torch(activity);
        activity.findViewById(R.id.cameraPreview).performClick();
        Screen.scan(activity, "3000000000024");
        // Here the scan alone adds "off": a decoded code turns off the torch that the tap turned
        // on.
        assertEquals(asList("on", "off"), torch);
        assertEquals("Code barre=3000000000024", Screen.status(activity));
        assertEquals("Muesli aux fruits", Screen.name(activity));
        assertEquals("nutriscore_b", Screen.score(activity));
        // Rows keep the record's order, and each level gets its colour: low is green, moderate is
        // orange and high is red.
        assertEquals(asList("fat moderate orange", "saturated-fat low green", "sugars high red", "salt low green"),
                Screen.rows(activity));
    }

    @Test
    public void unknownProductMissingGradeAndMissingKeyTakeTheirBranches() throws Exception {
        MainActivity activity = Screen.launch();
        Screen.scan(activity, "4000000000000");
        // This code has no record, so the server answers status 0 and the screen shows the
        // unknown-product text with no rows.
        assertEquals("Produit inconnu", Screen.name(activity));
        assertEquals("nutriscore_noscore", Screen.score(activity));
        assertEquals(asList(), Screen.rows(activity));

        Screen.scan(activity, "3000000000031");
        assertEquals("Eau de source", Screen.name(activity));
        assertEquals("nutriscore_noscore", Screen.score(activity));
        // A record without a grade shows the no-score image, and a level other than low, moderate
        // or high gets white.
        assertEquals(asList("salt unknown white"), Screen.rows(activity));

        Screen.scan(activity, "3000000000048");
        // For a record lacking nutrient_levels, the parse error's message appears where the name
        // goes.
        assertEquals("No value for nutrient_levels", Screen.name(activity));
    }

    @Test
    public void quickScansEachFetchTheirOwnCode() throws Exception {
        MainActivity activity = Screen.launch();
        List<Runnable> lookups = new ArrayList<>();
        // Lookup tasks are queued instead of run, so both codes are decoded before either fetch
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        Screen.decode(activity, "3000000000017");
        Screen.decode(activity, "3000000000024");
        // Only the first queued lookup runs. Seeing its product proves that each task fetches the
        // code it was started with, not the latest one.
        lookups.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pâte à tartiner aux noisettes", Screen.name(activity));
    }

    @Test
    public void repeatedCodeIsNotLookedUpAgain() throws Exception {
        MainActivity activity = Screen.launch();
        Screen.scan(activity, "3000000000017");
        // Each lookup shows a progress dialog, so an unchanged count means the second scan of the
        // same code fetched nothing.
        int lookups = ShadowDialog.getShownDialogs().size();
        Screen.scan(activity, "3000000000017");
        assertEquals(lookups, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tapOnNameOrScoreResetsScreenAndForgetsCode() throws Exception {
        MainActivity activity = Screen.launch();
        Screen.scan(activity, "3000000000017");
        // Tapping the name puts the status, name, score and rows back to their start state.
        activity.findViewById(R.id.textViewNomProduit).performClick();
        assertEquals("", Screen.status(activity));
        assertEquals("", Screen.name(activity));
        assertEquals("nutriscore_blank", Screen.score(activity));
        assertEquals(asList(), Screen.rows(activity));

        // The same code is fetched again after the reset, which shows it was forgotten; then a tap
        // on the score image resets the screen too.
        Screen.scan(activity, "3000000000017");
        assertEquals("Pâte à tartiner aux noisettes", Screen.name(activity));
        activity.findViewById(R.id.imageViewScore).performClick();
        assertEquals("", Screen.name(activity));
    }
}
