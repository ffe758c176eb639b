/*
 * Lets the user enter a proxy host and port. A valid save writes them to preferences under
 * "proxy", "proxyp" and "penabled", updates the proxy views held as static fields on Tools, and
 * sets Tools.prEna. The back key, the cancel button and destruction all leave without saving, and
 * each of them unchecks Tools.chk unless a proxy was already enabled, so the switch keeps matching
 * the saved state.
 */
package com.alnevio.screensyncdonation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ProxyDialog extends DialogFragment{



    EditText proxy, proxyp;
    SharedPreferences.Editor editor;
    Boolean canDismiss = false;





    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        LayoutInflater i = getActivity().getLayoutInflater();
        View v = i.inflate(R.layout.dialog_proxy, null);
        b.setView(v);




        // Acts on the back key only when it is released and skips canceled key events, so one
        // press closes the dialog once; returning true stops the default back handling.
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {

                    getDialog().dismiss();
                    if (Tools.prEna == false)
                        Tools.chk.setChecked(false);

                    return true;
                }
                return false;
            }
        });






        editor = Tools.prefs.edit();
        proxy = (EditText) v.findViewById(R.id.editText);
        proxyp = (EditText) v.findViewById(R.id.editText2);

        // A saved host fills both fields, so editing starts from the current proxy.
        if (!Tools.proxy.equals("")) {
            proxy.setText(Tools.proxy);
            proxyp.setText(String.valueOf(Tools.port));
        }



        Button buttN = (Button) v.findViewById(R.id.button2);
        buttN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {



                // Both fields are required, and the port must be a number up to 65535. The single |
                // evaluates both checks, which gives the same result as || here.
                if (proxy.getText().toString().equals("") | !proxyp.getText().toString().matches("\\d{1,5}")
                        || Integer.valueOf(proxyp.getText().toString()) > 65535) {
                    // For example, port 70000 matches the five-digit pattern but fails the range
                    // test, so this toast shows and nothing is saved.
                    Toast.makeText(getActivity(), getResources().getString(R.string.proxy_fill),
                            Toast.LENGTH_LONG).show();
                } else {

                    editor.putString("proxy", proxy.getText().toString());
                    // The port text was checked above to be a plain number.
                    editor.putInt("proxyp", Integer.valueOf(proxyp.getText().toString()));
                    editor.putBoolean("penabled", true);
                    editor.apply();


                    Tools.proxyh.setText("Proxy : " +
                            getResources().getString(R.string.enabled));
                    Tools.proxyt.setText(proxy.getText().toString());
                    Tools.portt.setText(proxyp.getText().toString());
                    Tools.chk.setChecked(true);
                    Tools.proxyt.setVisibility(View.VISIBLE);
                    Tools.portt.setVisibility(View.VISIBLE);
                    Tools.add.setVisibility(View.VISIBLE);
                    // Setting prEna before dismissing matters: onDestroy runs afterwards and would
                    // otherwise uncheck the switch that was just turned on.
                    Tools.prEna = true;
                    getDialog().dismiss();

                }


            }
        });



        Button buttN2 = (Button) v.findViewById(R.id.button);
        buttN2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                    // Cancel leaves the switch on only if a proxy was enabled before this dialog
                    // opened.
                    if (Tools.prEna == false)
                        Tools.chk.setChecked(false);



                getDialog().dismiss();




            }
        });



        return b.create();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


        // Repeats the same check for exits that skip both buttons and the back handler.
        if (Tools.prEna == false)
            Tools.chk.setChecked(false);
    }
}
