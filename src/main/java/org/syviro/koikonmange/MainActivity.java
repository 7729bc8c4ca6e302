/*
 * Scans barcodes continuously from the camera preview. For each new code it fetches the product
 * from the Open Food Facts JSON API on a background task, then shows the product name, a
 * Nutri-Score image and a colour-coded list of nutrient levels. barcodeToDecode holds the last
 * accepted code, so repeated frames of the same barcode are ignored until the user taps the name
 * or score image, which clears it and the display. decodeBarCode stores the code in a field that
 * each MyAsyncClass copies when it is built; the task fills its own fields off the UI thread and
 * hands them to dessinerViews in onPostExecute.
 */
package org.syviro.koikonmange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.syviro.koikonmange.beans.NutrientLevel;
import org.syviro.koikonmange.services.WSGetterService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activité principale de l'application KoiKonmanger
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "KoiKonMange";
    /**
     * The barcode and ".json" are appended to this base, e.g. code 12345678 gives
     * ".../api/v0/product/12345678.json".
     */
    public static final String URL_SERVICE = "https://world.openfoodfacts.org/api/v0/product/";
    private DecoratedBarcodeView cameraPreview;
    private TextView textViewNomProduit;
    private ImageView imageViewScore;
    private BeepManager beepManager; //bip de décodage code barre
    /**
     * An empty string means no code has been accepted yet. Each scan result is compared against
     * it.
     */
    private String barcodeToDecode = ""; // code barre décodé, supperssion des doublons
    /**
     * The torch state is tracked here rather than read from the view; onClick and decodeBarCode
     * decide what to do from this flag alone.
     */
    private boolean torchOn=false; // lampe tochon ou off

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // camera preview
        cameraPreview = findViewById(R.id.cameraPreview);
        // In continuous mode the callback fires for every decoded frame, not once per barcode,
        // hence the duplicate check in barcodeResult.
        cameraPreview.decodeContinuous(callback);
        // A tap on the preview toggles the torch, handled in onClick.
        cameraPreview.setOnClickListener(this);
        // beepmanager
        beepManager = new BeepManager(this);
        //click de réinitialisation
        //TextView
        textViewNomProduit = findViewById(R.id.textViewNomProduit);
        // Tapping the product name or the score image resets the screen so that a new or the same
        // barcode can be looked up.
        textViewNomProduit.setOnClickListener(this);
        //imageview
        imageViewScore = findViewById(R.id.imageViewScore);
        imageViewScore.setOnClickListener(this);
        imageViewScore = findViewById(R.id.imageViewScore);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Switches the torch to the opposite of the tracked state and updates the flag to match.
        if (v.getId() == R.id.cameraPreview ) {
            if (torchOn) {
                cameraPreview.setTorchOff();
                torchOn=false;
            } else {
                cameraPreview.setTorchOn();
                torchOn=true;
            }
        }
        // Clearing barcodeToDecode lets the same barcode be accepted again. The list is emptied by
        // giving it a new adapter over an empty list.
        if (v.getId() == R.id.textViewNomProduit || v.getId()==R.id.imageViewScore) {
            barcodeToDecode="";
            cameraPreview.setStatusText("");
            imageViewScore.setImageResource(R.drawable.nutriscore_blank);
            textViewNomProduit.setText("");
            List<NutrientLevel> nutrientLevels = new ArrayList();
            // The layout id 0 is not used for rows, because getView inflates its own row layout.
            MyCustomAdapter myCustomAdapter = new MyCustomAdapter(this, 0, nutrientLevels);
            ListView listView = findViewById(R.id.listViewInfos);
            listView.setAdapter(myCustomAdapter);
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Ignores null results and the code already accepted, so one product is fetched once
            // however many frames show it.
            if(result.getText() == null || result.getText().equals(barcodeToDecode)) {
                return;
            } else {
                cameraPreview.setStatusText(getString(R.string.label_barcode) + "=" + result.getText());
                // The code is recorded before the lookup starts, so frames arriving while the
                // request runs are already treated as duplicates.
                barcodeToDecode = result.getText();
                beepManager.playBeepSoundAndVibrate();
                decodeBarCode(result.getText());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        cameraPreview.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.pause();
    }

    // TODO transférer le décodage dans un WSGetterService avec un callback pour les traitement après la fin de l'execution du web service
    private void decodeBarCode(String barCodeinput){
        // Each task copies the barcode from this field when it is created.
        this.barCodeinput = barCodeinput;
        //désactiver la torche si elle est active
        if (torchOn) {
            // The torch is turned off whenever a lookup starts, and the flag is kept in step with
            // it.
            cameraPreview.setTorchOff();
            torchOn=false;
        }
        MyAsyncClass mac = new MyAsyncClass();
        // Must be set before execute, because onPreExecute builds the progress dialog from this
        // context.
        mac.setContext(this);
        mac.execute();
    }

    private String barCodeinput;
    class MyAsyncClass extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private boolean running = false;
        /**
         * Copied once when the task is built, so a later decodeBarCode call cannot change the code
         * a running task is fetching.
         */
        private final String barCodeinput = MainActivity.this.barCodeinput;
        private String nomProduit="";
        /**
         * Stays empty unless the response has status 1, in which case dessinerViews shows the
         * no-score image for the empty value.
         */
        String nutritionGrade="";
        List<NutrientLevel> nutrientLevels = new ArrayList();
        /**
         * nécessaire pour instancier un progress dialog
         */
        private Context context;
        private void setContext(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            running = true;
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(getString(R.string.progress_bar_title));
            progressDialog.setMessage(getString(R.string.progress_bar_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // cancel(false) does not interrupt the request. Under AsyncTask rules,
                    // onCancelled then runs instead of onPostExecute, so the result is fetched but
                    // never drawn.
                    cancel(false);
                }
            });
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread. The whole response body is parsed as one JSON object
            // below.
            String json = WSGetterService.getStringFromWS(URL_SERVICE + barCodeinput+".json");
            try {
                JSONObject reponse = new JSONObject(json);
                // Par exemple pour extraire l'attribut status
                if(reponse.getInt("status")==0) {
                    // Status 0 gives the unknown-product label. Any status other than 0 or 1
                    // leaves the name empty and the grade empty.
                    nomProduit = getString(R.string.label_unknown_product);
                }
                // Par exemple pour extraire l'attribut status
                if(reponse.getInt("status")==1) {
                    //Nom produit
                    nomProduit = reponse.getJSONObject("product").getString("product_name");
                    //Grade nutritionel
                    if (reponse.getJSONObject("product").isNull("nutrition_grades")) {
                        // isNull is true when the key is missing or holds JSON null. In either
                        // case a placeholder is stored, and dessinerViews picks the image from
                        // that value.
                        nutritionGrade = getString(R.string.no_value_for_nutrition_grade);
                    } else {
                        nutritionGrade = reponse.getJSONObject("product").getString("nutrition_grades");
                    }
                    // liste des nutriments
                    if(reponse.getJSONObject("product").getJSONObject("nutrient_levels")!=null) {
                        // getJSONObject throws JSONException when "nutrient_levels" is absent or
                        // not an object, which ends in the catch below.
                        JSONObject nutriments = reponse.getJSONObject("product").getJSONObject("nutrient_levels");
                        Iterator<String> iterator = nutriments.keys();
                        if (iterator!=null) {
                            // Each key becomes one NutrientLevel in the object's key order. For
                            // example, {"fat":"low","salt":"high"} yields two entries: fat/low and
                            // salt/high.
                            while (iterator.hasNext()) {
                                NutrientLevel nutrientLevel = new NutrientLevel();
                                String key = iterator.next();
                                String value = reponse.getJSONObject("product").getJSONObject("nutrient_levels").getString(key);
                                nutrientLevel.setName(key).setValue(value);
                                nutrientLevels.add(nutrientLevel);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
                // The exception message is shown as the product name. Fields already filled before
                // the failure, such as the grade, are still drawn.
                nomProduit = e.getMessage();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                running = false;
                // onPostExecute runs on the UI thread, so the views can be updated here with the
                // task's results.
                dessinerViews(nomProduit, nutritionGrade, nutrientLevels);
            }
        }
        @Override
        protected void onCancelled() {
            if (progressDialog != null) {
                running = false;
            }
        }
    }
    /**
     * Dessiner les infos récupérée via le WebService
     */
    private void dessinerViews (String nomProduit, String nutritionGrade, List<NutrientLevel> nutrientLevels) {
        //Nom produit
        textViewNomProduit.setText(nomProduit);
        // Only the exact lowercase values "a" to "e" select a Nutri-Score image. An empty string,
        // the placeholder text or any other value falls to the no-score image.
        switch (nutritionGrade) {
            case "a" :
                imageViewScore.setImageResource(R.drawable.nutriscore_a);
                break;
            case "b":
                imageViewScore.setImageResource(R.drawable.nutriscore_b);
                break;
            case "c":
                imageViewScore.setImageResource(R.drawable.nutriscore_c);
                break;
            case "d":
                imageViewScore.setImageResource(R.drawable.nutriscore_d);
                break;
            case "e":
                imageViewScore.setImageResource(R.drawable.nutriscore_e);
                break;
            default:
                imageViewScore.setImageResource(R.drawable.nutriscore_noscore);
                break;
        }

        // A new adapter replaces the previous one, so the rows from the last product disappear.
        MyCustomAdapter myCustomAdapter = new MyCustomAdapter(this, R.layout.list_view_infos, nutrientLevels);
        ListView listView = findViewById(R.id.listViewInfos);
        listView.setAdapter(myCustomAdapter);
        listView.requestLayout();
    }

    private class MyCustomAdapter extends ArrayAdapter<NutrientLevel> {
        private List<NutrientLevel> nutrientLevels = new ArrayList();
        private MyCustomAdapter (Context context, int textViewResourceId, List<NutrientLevel> nutrientLevels){
            super(context, textViewResourceId, nutrientLevels);
            // The adapter keeps its own copy of the list for getView, while the row count comes
            // from the list passed to the superclass. The two hold the same items at construction.
            this.nutrientLevels.addAll(nutrientLevels);
        }

        private class ViewHolder {
            TextView nutrientLevelName;
            TextView nutrientLevelLevel;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // Uses the view holder pattern: a row is inflated once and its two text views are
            // cached in its tag, so recycled rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_view_infos, null);
                viewHolder = new ViewHolder();
                viewHolder.nutrientLevelName = convertView.findViewById(R.id.nutrientLevelName);
                viewHolder.nutrientLevelLevel = convertView.findViewById(R.id.nutrientLevelLevel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Populate the view
            if (position < nutrientLevels.size()){
                NutrientLevel nutrientLevel = nutrientLevels.get(position);
                viewHolder.nutrientLevelName.setText(nutrientLevel.getName());
                viewHolder.nutrientLevelLevel.setText(nutrientLevel.getValue());
                // couleur de fond selon le niveau du nutriment
                if (viewHolder.nutrientLevelLevel.getText().equals("low")) {
                    viewHolder.nutrientLevelLevel.setBackgroundResource(R.color.green);
                } else if (viewHolder.nutrientLevelLevel.getText().equals("moderate")) {
                    viewHolder.nutrientLevelLevel.setBackgroundResource(R.color.orange);
                } else if (viewHolder.nutrientLevelLevel.getText().equals("high")) {
                    viewHolder.nutrientLevelLevel.setBackgroundResource(R.color.red);
                } else {
                    viewHolder.nutrientLevelLevel.setBackgroundResource(R.color.white);
                }
                // Both text views carry the bound NutrientLevel in their tags, so a handler on
                // either view can retrieve the item it shows.
                viewHolder.nutrientLevelName.setTag(nutrientLevel);
                viewHolder.nutrientLevelLevel.setTag(nutrientLevel);
            }
            return convertView;
        }
    }
}
