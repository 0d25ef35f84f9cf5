/*
 * Lets a user recover a stored password by answering two security questions. The launching Intent
 * must carry a serializable list of ForgetPwdBean under "beanList" with at least two entries, plus
 * the password under "password". onCreate shows the first two questions, and the save click
 * compares the typed answers with the stored ones before showPassword reveals the password in a
 * dialog. Any other outcome shows a Toast instead.
 */
package kk.imagelocker;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dn3.videolocker.R;

import java.util.ArrayList;

import kk.datasources.ForgetPwdBean;

public class ForgotPasswordActivity extends BaseActivity {
    Button save;
    TextView recovery1, recovery2;
    EditText rec1, rec2;
    ArrayList<ForgetPwdBean> beans;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        Intent intent=getIntent();
        // Unchecked cast; only indices 0 and 1 are read, so a list with fewer than two entries
        // throws IndexOutOfBoundsException here in onCreate.
        beans=(ArrayList<ForgetPwdBean>) intent.getSerializableExtra("beanList");
        password=intent.getStringExtra("password");
        setActionBarIconGone();
        setTitle(getString(R.string.password_recovery));
        save = (Button) findViewById(R.id.save_click);
        rec1 = (EditText) findViewById(R.id.recover_txt1);
        rec2 = (EditText) findViewById(R.id.recover_txt2);
        recovery1 = (TextView) findViewById(R.id.recovery1);
        recovery1.setText(beans.get(0).getQuestion());
        recovery2 = (TextView) findViewById(R.id.recovery2);
        recovery2.setText(beans.get(1).getQuestion());
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before any comparison, so a blank field asks for
                // answers rather than reporting a wrong one.
                if (!TextUtils.isEmpty(rec1.getText()) && !TextUtils.isEmpty(rec2.getText())) {
                    // Exact, case-sensitive String.equals on both answers; for example, "Paris"
                    // typed against a stored "paris" fails and shows the wrong-answer Toast.
                    if(rec1.getText().toString().equals(beans.get(0).getAnswer()) && rec2.getText().toString().equals(beans.get(1).getAnswer())){
                       showPassword();
                    }else{
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.sorry_wrong_answer), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.type_answers), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        // Returns false even after handling home, so the item is reported as not consumed.
        return false;
    }

    private void showPassword() {
        AlertDialog.Builder builder= new AlertDialog.Builder(ForgotPasswordActivity.this);
        builder.setTitle(getString(R.string.message));
        builder.setMessage(getString(R.string.your_password_is)+" - "+password);
        builder.setPositiveButton(getString(R.string.Ok), null);
        AlertDialog b=builder.create();
        b.show();

    }

}
