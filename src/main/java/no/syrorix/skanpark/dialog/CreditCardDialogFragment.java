/*
 * Shows a credit card's mask and expiry as read-only text and lets the user edit only its
 * nickname. newInstance puts the card in the arguments, and onCreate reads it and retains the
 * fragment. onCreateDialog builds the view. Save trims the nickname, sets it on that same card
 * object and passes the card to the listener set through setListener.
 */
package no.syrorix.skanpark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.CreditCard;

/**
 * Class for creating credit card dialog fragment.
 */
public class CreditCardDialogFragment extends DialogFragment {

    /**
     * Bundle key that newInstance and onCreate share for the serialized card.
     */
    private static final String EXTRA_CREDIT_CARD = "extra_credit_card";

    private OnCreditCardUpdateListener listener;
    private CreditCard creditCardOriginal;


    public static CreditCardDialogFragment newInstance(CreditCard creditCard) {
        Bundle args = new Bundle(1);
        args.putSerializable(EXTRA_CREDIT_CARD, creditCard);

        CreditCardDialogFragment frag = new CreditCardDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance; a missing card comes back null and is replaced by
        // an empty CreditCard when the dialog is built.
        creditCardOriginal = (CreditCard) getArguments().getSerializable(EXTRA_CREDIT_CARD);
        // Retaining the instance keeps creditCardOriginal and listener across configuration
        // changes, because onCreate is not called again for a retained fragment.
        setRetainInstance(true);
    }

    /**
     * Set listener
     */
    public CreditCardDialogFragment setListener(OnCreditCardUpdateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (creditCardOriginal == null) {
            creditCardOriginal = new CreditCard();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //add dialog view to the alertdialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_creditcard_layout, null);

        TextView mask = view.findViewById(R.id.creditcard_mask);
        TextView expiry = view.findViewById(R.id.tv_creditcard_expiry);
        EditText editNickname = view.findViewById(R.id.et_creditcard_nickname);

        mask.setText(creditCardOriginal.getMask());
        expiry.setText(creditCardOriginal.getExpiry());
        editNickname.setText(creditCardOriginal.getNickname());

        // An alias, not a copy: Save modifies creditCardOriginal itself.
        final CreditCard updatedCreditCard = creditCardOriginal;

        builder.setTitle(R.string.edit_credit_card);

        builder.setPositiveButton(R.string.save, (dialogInterface, which) -> {
            if (listener != null) {
                // Trimmed, so "  Work card " is saved as "Work card"; when no listener is set,
                // nothing is changed or reported.
                updatedCreditCard.setNickname(editNickname.getText().toString().trim());
                listener.onCreditCardUpdateSuccess(updatedCreditCard);
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

        builder.setView(view);

        //create the alertdialog object and return it
        return builder.create();
    }

    /**
     * Callback with the credit card after its nickname has been updated in the dialog.
     */
    public interface OnCreditCardUpdateListener {
        void onCreditCardUpdateSuccess(CreditCard creditCard);
    }

}
