/*
 * Starts the main screen the way the launcher does and prints its action bar title, the titles of
 * the bottom navigation tabs in menu order, and the non-empty texts in the visible views of the
 * content area.
 */
package no.syrorix.skanpark.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import no.syrorix.skanpark.AppTest;
import no.syrorix.skanpark.R;

import org.junit.Test;

/**
 * Starts the app as its launcher would and prints what the main screen shows. Run it with
 * `mvn test -Dtest=StartApp`.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        AppCompatActivity activity = startMain().get();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            System.out.println("Tab: " + nav.getMenu().getItem(i).getTitle());
        }
        print(activity.findViewById(R.id.fragment_content));
    }

    /**
     * Walks the view tree depth first. An invisible or gone view is skipped with its whole
     * subtree, and any TextView with text is printed, including subclasses such as buttons.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
