/*
 * Lets the user pick two security questions and type answers for them, then stores them in the
 * passwordrecovery table. Two spinners share one adapter built over the items list, so a selected
 * position maps straight back to a question text. On save, both answers must be non-empty and
 * neither question may be the prompt entry. Only then are existing rows deleted, the two question
 * and answer rows inserted, the password_recovery_added preference set, and the screen closed.
 */
package kk.imagelocker;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dn3.videolocker.R;

import java.util.ArrayList;

import kk.utils.DBCommunicator;

public class PasswordRecoveryActivity extends BaseActivity {
    private Spinner recovery1, recovery2;
    private Button save;
    private EditText rec1, rec2;
    /**
     * Question texts in spinner order; index 0 is the prompt entry, and the save handler uses each
     * spinner's selected position as an index into this list to get the stored question text.
     */
    ArrayList<String> items = new ArrayList<String>();
    private DBCommunicator dbcom;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_recovery_activity);

        setActionBarIconGone();

        setTitle(getString(R.string.security_questions));

        save = (Button) findViewById(R.id.save_click);
        rec1 = (EditText) findViewById(R.id.recover_txt1);
        rec2 = (EditText) findViewById(R.id.recover_txt2);

        recovery1 = (Spinner) findViewById(R.id.recovery1);
        recovery2 = (Spinner) findViewById(R.id.recovery2);
        // The same "kk" preferences file receives the password_recovery_added flag once answers
        // are saved.
        prefs = getSharedPreferences("kk", MODE_PRIVATE);

        dbcom = new DBCommunicator(this);

        items.add(getString(R.string.choose_question));
        items.add(getString(R.string.what_is_your_best_friends_name));
        items.add(getString(R.string.what_is_your_shoe_size));
        items.add(getString(R.string.where_did_you_finish_your_school));
        items.add(getString(R.string.what_is_your_favorite_food));
        items.add(getString(R.string.which_is_your_favorite_game));
        items.add(getString(R.string.which_is_your_native_place));
        items.add(getString(R.string.who_is_your_idol));
        items.add(getString(R.string.what_is_your_vehicle_color));

        // Both spinners use this one adapter over items, so they offer identical choices in
        // identical order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PasswordRecoveryActivity.this,
                android.R.layout.simple_list_item_1, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        recovery1.setAdapter(adapter);
        recovery2.setAdapter(adapter);

        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Answers are checked before questions: an empty answer in either field shows a
                // toast and returns before the database is touched.
                if (TextUtils.isEmpty(rec1.getText())
                        || TextUtils.isEmpty(rec2.getText())) {
                    Toast.makeText(
                            PasswordRecoveryActivity.this,
                            getString(R.string.type_answers),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                String q1 = items.get(recovery1.getSelectedItemPosition());
                String q2 = items.get(recovery2.getSelectedItemPosition());
                String a1 = rec1.getText().toString();
                String a2 = rec2.getText().toString();

                // The prompt entry is recognised by its text containing "Choose"; a match on
                // either spinner aborts the save with a toast.
                if (q1.contains("Choose") || q2.contains("Choose")) {
                    Toast.makeText(PasswordRecoveryActivity.this,
                            getString(R.string.choose_any_question), Toast.LENGTH_LONG).show();
                    return;
                }

                // Deleting all rows first means that, after a successful save, the table holds
                // just the two rows inserted below, replacing any earlier questions.
                dbcom.deleteTable("passwordrecovery");

                ContentValues cv = new ContentValues();
                cv.put("question", q1);
                cv.put("answer", a1);
                dbcom.insertvalues(cv, "passwordrecovery");
                cv = new ContentValues();
                cv.put("question", q2);
                cv.put("answer", a2);
                dbcom.insertvalues(cv, "passwordrecovery");

                Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.saved),
                        Toast.LENGTH_LONG).show();
                // commit writes the flag synchronously, so it is stored before finish closes the
                // activity.
                prefs.edit().putBoolean("password_recovery_added", true).commit();
                PasswordRecoveryActivity.this.finish();

            }
        });
    }

    /**
     * Home closes the screen; false is returned for every item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                PasswordRecoveryActivity.this.finish();
                break;
        }
        return false;
    }

}
