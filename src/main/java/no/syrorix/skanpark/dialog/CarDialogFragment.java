/*
 * Edits a car's nickname, registration number and electric flag in an alert dialog. newInstance
 * stores the Car in the fragment arguments, and onCreate reads it back. onCreateDialog fills the
 * three inputs from it. On Save the same Car object is updated and passed to the listener given
 * through setListener. The fragment is retained across configuration changes, so the listener and
 * car fields survive a rotation.
 */
package no.syrorix.skanpark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.Car;

public class CarDialogFragment extends AppCompatDialogFragment {

    /**
     * Bundle key under which newInstance stores the serialized Car.
     */
    private static final String EXTRA_CAR = "no.syrorix.skanpark.extra.CAR";

    private OnCarUpdateClickListener listener;
    private Car carOriginal;

    public static CarDialogFragment newInstance(Car car) {
        Bundle args = new Bundle(1);
        args.putSerializable(EXTRA_CAR, car);

        CarDialogFragment frag = new CarDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, so create the fragment through newInstance; a null car here is
        // replaced with an empty Car when the dialog is built.
        carOriginal = (Car) getArguments().getSerializable(EXTRA_CAR);
        // Because the instance is retained, onCreate does not run again after rotation, and
        // carOriginal keeps any edits already made.
        setRetainInstance(true);
    }

    /**
     * Set listener
     */
    public CarDialogFragment setListener(OnCarUpdateClickListener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (carOriginal == null) {
            carOriginal = new Car();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //add dialog view to the alertdialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_car_layout, null);

        EditText newNicknameText = v.findViewById(R.id.new_car_name);
        newNicknameText.setText(carOriginal.getNickname());
        EditText newRegistrationNumberText = v.findViewById(R.id.new_car_number);
        newRegistrationNumberText.setText(carOriginal.getRegistrationNumber());
        CheckBox isElectricCheckbox = v.findViewById(R.id.isElectricCheckbox);
        isElectricCheckbox.setChecked(carOriginal.isElectric());
        // This is the same object as carOriginal, not a copy, so Save edits the car that this
        // fragment holds.
        final Car carUpdated = carOriginal;

        builder.setTitle(R.string.edit_car);

        builder.setPositiveButton(R.string.save, (dialogInterface, which) -> {
            // With no listener set, Save closes the dialog without writing the inputs into the
            // car.
            if (listener != null) {
                carUpdated.setNickname(newNicknameText.getEditableText().toString());
                carUpdated.setRegistrationNumber(newRegistrationNumberText.getEditableText().toString());
                carUpdated.setIsElectric(isElectricCheckbox.isChecked());
                listener.onCarUpdate(carUpdated);
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        builder.setView(v);

        //create the alertdialog object and return it
        return builder.create();
    }

    public interface OnCarUpdateClickListener {
        void onCarUpdate(Car car);
    }
}
