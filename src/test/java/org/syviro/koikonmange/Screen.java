package org.syviro.koikonmange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.ProductService;

/** Launches MainActivity under Robolectric as Android does, hands it barcodes and reads its screen. */
final class Screen {
    static MainActivity launch() throws Exception {
        // The speaker's stand-in: any sound the app plays is taken as a known medium.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ProductService.start(MainActivity.URL_SERVICE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands the code to the preview's decoder callback, as the camera does, and waits for the lookup. */
    static void scan(MainActivity activity, String code) throws InterruptedException {
        decode(activity, code);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1000 && progress != null && progress.isShowing(); i++) {
            Thread.sleep(10);
            main.idle();
        }
    }

    /** Hands the code to the preview's decoder callback, as the camera does, without waiting for the lookup. */
    static void decode(MainActivity activity, String code) {
        DecoratedBarcodeView preview = activity.findViewById(R.id.cameraPreview);
        Handler decoder = ReflectionHelpers.getField(preview.getBarcodeView(), "resultHandler");
        decoder.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String status(MainActivity activity) {
        return ((DecoratedBarcodeView) activity.findViewById(R.id.cameraPreview)).getStatusView().getText().toString();
    }

    static String name(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewNomProduit)).getText().toString();
    }

    /** The name of the score image's resource. */
    static String score(MainActivity activity) {
        ImageView image = activity.findViewById(R.id.imageViewScore);
        return activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Each row of the list as "name level colour", the colour named after its resource. */
    static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listViewInfos);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView level = row.findViewById(R.id.nutrientLevelLevel);
            int colour = ((ColorDrawable) level.getBackground()).getColor();
            String colourName = "none";
            for (int id : new int[] {R.color.green, R.color.orange, R.color.red, R.color.white}) {
                if (activity.getColor(id) == colour) {
                    colourName = activity.getResources().getResourceEntryName(id);
                }
            }
            rows.add(((TextView) row.findViewById(R.id.nutrientLevelName)).getText() + " " + level.getText() + " " + colourName);
        }
        return rows;
    }
}
