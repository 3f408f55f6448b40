/*
 * Collects a car's nickname, registration number and electric flag from a form and saves them on
 * the server. The save sends two requests in order on a background task: it posts the car, then
 * fetches the full car list. That list replaces the cars cached in the app root, and the activity
 * closes with RESULT_OK. The view fields are filled in by the subclass before init runs.
 */
package no.syrorix.skanpark.activity;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.network.API;
import no.syrorix.skanpark.network.Service;

public class CreateCarActivity extends AppActivity {
    protected EditText nameView;
    protected EditText numberView;
    protected ProgressOverlayView progressView;
    protected CheckBox isElectricCheckbox;

    protected API api;

    protected void init() {
            // The keyboard's Done action on the registration field saves the form. Returning true
            // consumes the event; any other action returns false and is handled normally.
            numberView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSaveButtonClick();
                    return true;
                }
                return false;
            });
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    protected void onSaveButtonClick() {
        new BackgroundLoader<>(this, new SimpleBackgroundTask<List<Car>>() {
            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public List<Car> onLoadExecute() throws Exception {
                // Runs off the main thread. If the post throws, getCars is never called and
                // onLoadSuccess is not reached, so the cached list and the result stay unchanged.
                api.call(service -> service.postCar(getCarData().getCarRest()));
                // The whole list is fetched again rather than appending the new car locally, so
                // the root holds the server's copy.
                return api.call(Service::getCars);
            }

            @Override
            public void onLoadSuccess(List<Car> cars) {
                super.onLoadSuccess(cars);

                // A root that is not loaded is only logged, and the activity still reports
                // RESULT_OK and closes.
                try {
                    app.getRoot().setCars(cars);
                } catch (RootNotLoadedException e) {
                    e.printStackTrace();
                }

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);

                // After a success finish() has already run, so the overlay is only hidden when the
                // activity is staying open.
                if (!isFinishing()) {
                    progressView.hide();
                }
            }
        }).start();
    }

    /**
     * Builds a new Car from the current text on every call. Values are neither trimmed nor
     * validated, so empty fields are sent as empty strings.
     */
    private Car getCarData(){
        Car car = new Car();
        car.setNickname(nameView.getEditableText().toString());
        car.setRegistrationNumber(numberView.getEditableText().toString());
        car.setIsElectric(isElectricCheckbox.isChecked());
        return car;
    }
}
