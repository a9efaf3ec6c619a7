/*
 * Shows a multiplication of two random factors from 2 to 9, keeps their product in mAnswer and
 * checks the typed text against it when OK is pressed. A match removes the fragment through a
 * transaction and then calls the success listener. A mismatch or the close button calls the fail
 * listener and leaves the fragment in place. Both listeners must be set before the user can press
 * a button.
 */
package br.com.belvizo.balboa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.Random;

/**
 * Full-screen gate in front of outside links: asks a small multiplication that a child is not
 * expected to answer. A right answer removes the gate and calls success; anything else calls fail.
 */
public class ZUParentalControl extends Fragment {

    public interface ParentalControlListenerSuccess {
        void onParentalControlSuccess();
    }

    public interface ParentalControlListenerFail {
        void onParentalControlFail();
    }

    private ParentalControlListenerSuccess mSuccessListener;
    private ParentalControlListenerFail mFailListener;
    /**
     * The product for the current question, from 4 to 81. It is replaced each time the view is
     * created.
     */
    private int mAnswer;

    // --------------------------------------
    // Listeners
    // --------------------------------------
    public void setParentalControlListenerSuccess(ParentalControlListenerSuccess listener) {
        mSuccessListener = listener;
    }

    public void setParentalControlListenerFail(ParentalControlListenerFail listener) {
        mFailListener = listener;
    }

    // --------------------------------------
    // Fragment lifecycle
    // --------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zu_parental_control, container, false);

        Random random = new Random();
        // nextInt(8) gives 0 to 7, so each factor is 2 to 9; for example 3 and 7 give an answer of
        // 21.
        int a = random.nextInt(8) + 2;
        int b = random.nextInt(8) + 2;
        mAnswer = a * b;
        TextView question = ZUFinder.findViewById(view, R.id.pc_question);
        question.setText("Peça ajuda a um adulto: quanto é " + a + " × " + b + "?");

        final EditText answer = ZUFinder.findViewById(view, R.id.pc_answer);
        ZUFinder.findViewById(view, R.id.pc_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared as text after trimming, so " 21 " matches 21 but "021" does not.
                if (String.valueOf(mAnswer).equals(answer.getText().toString().trim())) {
                    // The gate is taken off before success is reported.
                    getFragmentManager().beginTransaction().remove(ZUParentalControl.this).commit();
                    mSuccessListener.onParentalControlSuccess();
                } else {
                    mFailListener.onParentalControlFail();
                }
            }
        });
        ZUFinder.findViewById(view, R.id.pc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFailListener.onParentalControlFail();
            }
        });
        return view;
    }
}
