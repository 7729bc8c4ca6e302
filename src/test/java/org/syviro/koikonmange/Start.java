package org.syviro.koikonmange;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: opens MainActivity under Robolectric, hands it each code of
 * -Dbarcodes=a,b as the camera would, and prints what the screen shows. No test: `mvn test` leaves it
 * out, and the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        MainActivity activity = Screen.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        System.out.println("\n" + toolbar.getTitle() + items);
        print(activity);
        for (String code : System.getProperty("barcodes", "").split(",")) {
            if (!code.isEmpty()) {
                Screen.scan(activity, code);
                print(activity);
            }
        }
    }

    private static void print(MainActivity activity) {
        System.out.println("status: " + Screen.status(activity) + "\nname: " + Screen.name(activity)
                + "\nscore: " + Screen.score(activity));
        for (String row : Screen.rows(activity)) {
            System.out.println("  " + row);
        }
    }
}
