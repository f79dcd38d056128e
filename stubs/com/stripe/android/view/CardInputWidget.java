// Stand-in for the Stripe Android card library's CardInputWidget: one row of three inputs
// (card number, expiry MM/YY, CVC); getCard() gives the card typed in, or null while incomplete.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {
    private final EditText numberEditText;
    private final EditText expiryEditText;
    private final EditText cvcEditText;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberEditText = addInput(context, "Card number", InputType.TYPE_CLASS_NUMBER, 3);
        expiryEditText = addInput(context, "MM/YY", InputType.TYPE_CLASS_DATETIME, 1);
        cvcEditText = addInput(context, "CVC", InputType.TYPE_CLASS_NUMBER, 1);
    }

    private EditText addInput(Context context, String hint, int inputType, float weight) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(inputType);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return editText;
    }

    /** The card typed in, or null while the number, the expiry or the CVC is incomplete. */
    public Card getCard() {
        String number = numberEditText.getText().toString().replace(" ", "");
        String expiry = expiryEditText.getText().toString();
        String cvc = cvcEditText.getText().toString();
        if (!number.matches("\\d{12,19}") || !expiry.matches("\\d{2}/\\d{2}") || !cvc.matches("\\d{3,4}")) {
            return null;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        if (month < 1 || month > 12) {
            return null;
        }
        return new Card(number, month, 2000 + Integer.parseInt(expiry.substring(3)), cvc);
    }
}
