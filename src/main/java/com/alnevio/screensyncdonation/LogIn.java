/*
 * Shows a custom login form in a dialog. Login first checks that both fields are filled, then
 * posts the trimmed email and the untrimmed password to Config.LOGIN_URL with Volley. A reply
 * equal to Config.LOGIN_SUCCESS stores the email, password and a logged-in flag and closes the
 * dialog; any other reply, or a network error, leaves the dialog open with a toast. Cancel only
 * dismisses.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in to the ScreenSync account; a success stores the email, password and logged-in flag in
 * Config.SHARED_PREF_NAME.
 */
public class LogIn extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
        builder.setView(v);
        final EditText email = v.findViewById(R.id.editTextEmail);
        final EditText password = v.findViewById(R.id.editTextPassword);
        // These buttons come from the layout, and unlike AlertDialog buttons they do not dismiss
        // on tap, so the form stays open through an empty-field warning or a failed login.
        v.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only whitespace in the email counts as empty; the password is taken as typed, so
                // a password made of spaces passes and its spaces are kept.
                if (email.getText().toString().trim().equals("") || password.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.fieldsempty), Toast.LENGTH_LONG).show();
                } else {
                    login(email.getText().toString().trim(), password.getText().toString());
                }
            }
        });
        v.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return builder.create();
    }

    private void login(final String email, final String password) {
        // The application context serves the toasts and the preference write, since the reply may
        // arrive after this dialog has closed.
        final Context context = getActivity().getApplicationContext();
        StringRequest request = new StringRequest(Request.Method.POST, Config.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is trimmed and compared ignoring case, so a reply that differs
                        // from the success text only in surrounding whitespace or letter case
                        // still counts.
                        if (response.trim().equalsIgnoreCase(Config.LOGIN_SUCCESS)) {
                            // apply() writes to disk in the background, but readers of the same
                            // preferences see the new values at once.
                            context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                                    .putString(Config.EMAIL_SHARED_PREF, email)
                                    .putString(Config.PASSWORD_SHARED_PREF, password)
                                    .putBoolean(Config.LOGGEDIN_SHARED_PREF, true)
                                    .apply();
                            Toast.makeText(context, R.string.loggedin, Toast.LENGTH_LONG).show();
                            dismiss();
                        } else {
                            Toast.makeText(context, R.string.loginfailed, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_EMAIL, email);
                params.put(Config.KEY_PASSWORD, password);
                return params;
            }
        };
        // A new queue is made for each login, so tapping Login again before an answer sends a
        // second request.
        Volley.newRequestQueue(context).add(request);
    }
}
