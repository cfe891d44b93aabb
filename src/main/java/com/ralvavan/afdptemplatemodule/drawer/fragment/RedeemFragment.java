package com.ralvavan.afdptemplatemodule.drawer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

/**
 * Redeems a voucher code on the kiosk server; the controller refreshes the user's rights when
 * the code is accepted. The result, or the server's error, is shown under the form.
 */
public class RedeemFragment extends Fragment {

    private EditText _codeEditText;

    private Button _redeemButton;

    private TextView _resultTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redeem, container, false);
        _codeEditText = (EditText) view.findViewById(R.id.redeem_code_editText);
        _redeemButton = (Button) view.findViewById(R.id.redeem_button);
        _resultTextView = (TextView) view.findViewById(R.id.redeem_result_textView);
        _redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are removed before sending; an empty code is still sent.
                redeem(_codeEditText.getText().toString().trim());
            }
        });
        return view;
    }

    private void redeem(String code) {
        // One request at a time: the button comes back with the answer.
        _redeemButton.setEnabled(false);
        // Clears the last answer so it is not read as the result of this request.
        _resultTextView.setText(null);
        KioskKitController.getInstance(getContext()).useVoucher(code, new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String issueStoreId) {
                // Resources come from the held text view, which still has them after the fragment
                // is detached; showResult then drops the text.
                showResult(_resultTextView.getResources().getString(R.string.home_redeem_success));
            }

            @Override
            public void onUseVoucherFailed(String issueStoreId, ConnectionError connectionError) {
                // The server's message is shown as it comes; a null message leaves the text empty.
                showResult(connectionError.getMessage());
            }
        });
    }

    private void showResult(String text) {
        // The answer may come after the user left the screen.
        if (getView() == null) {
            // The old views are left as they are; the next onCreateView builds new ones.
            return;
        }
        _redeemButton.setEnabled(true);
        _resultTextView.setText(text);
    }
}
