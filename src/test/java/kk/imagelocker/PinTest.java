/*
 * Robolectric tests for the PIN screens: creating a PIN, logging in with the keypad, recovering a
 * forgotten PIN through two security questions, and changing the PIN. Tests drive the keypad with
 * type and key and read prompts and fields by view id. They check the outcome through toasts,
 * dialogs, the activity each screen starts, and the logininfo and passwordrecovery tables. Several
 * tests begin with createPin, which stores a PIN and returns the hidden folder grid. On a first
 * run that grid offers a dialog that leads to setting the security questions.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import dn3.videolocker.R;

import java.util.Arrays;
import java.util.Collections;

public class PinTest extends AppTestBase {

    @Test
    public void createPinSavesItAndOpensFolderGrid() {
        LoginActivity login = start(LoginActivity.class);
        // With no stored PIN, OK submits the entry, and the first entry only moves the prompt to
        // re-enter.
        type(login, "2580");
        key(login, OK);
        assertEquals(string(R.string.re_enter_password), text(login, R.id.txtDisplay));
        type(login, "2580");
        key(login, OK);

        // The PIN is stored as typed in logininfo, and the login screen finishes once the grid
        // opens.
        assertEquals("2580", query("select password from logininfo").get(0).get(0));
        next(login, ImageListHiddenActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void createPinClearsShortEntryAndStartsOverOnMismatch() {
        LoginActivity login = start(LoginActivity.class);
        // Three digits is below the 4-8 length, so OK just clears the field.
        type(login, "123");
        key(login, OK);
        assertEquals("", text(login, R.id.editPwd));

        type(login, "1234");
        key(login, OK);
        type(login, "1235");
        key(login, OK);
        // A mismatched second entry discards the first and restarts creation without storing
        // anything.
        assertEquals(string(R.string.incorrect), toast());
        assertEquals(string(R.string.create_password_4_8), text(login, R.id.txtDisplay));
        assertTrue(query("select * from logininfo").isEmpty());

        type(login, "9999");
        key(login, OK);
        type(login, "9999");
        key(login, OK);
        assertEquals("9999", query("select password from logininfo").get(0).get(0));
    }

    @Test
    public void loginWithStoredPinOpensFolderGrid() {
        createPin("4321");
        LoginActivity login = start(LoginActivity.class);
        assertEquals(string(R.string.enter_password), text(login, R.id.txtDisplay));
        // There is no OK press, because a stored PIN is checked as soon as the four digits are
        // typed.
        type(login, "4321");
        next(login, ImageListHiddenActivity.class);
    }

    @Test
    public void loginKeysBackspaceWrongPinAndQuit() {
        createPin("4321");
        LoginActivity login = start(LoginActivity.class);
        type(login, "43");
        key(login, OK); // backspace once a PIN exists
        assertEquals("4", text(login, R.id.editPwd));

        // The remaining 4 plus 000 makes 4000, which fails: the prompt changes, the field clears
        // and no screen opens.
        type(login, "000");
        assertEquals(string(R.string.wrong_password), text(login, R.id.txtDisplay));
        assertEquals("", text(login, R.id.editPwd));
        assertEquals(null, started(login));

        // Quit sends the user to the home screen instead of into the app.
        key(login, QUIT);
        Intent home = started(login).intent;
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void forgotPinWithoutQuestionsSaysOops() {
        createPin("1234");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        // With no questions saved, confirming the forgot-PIN dialog shows an Oops dialog instead
        // of the recovery screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Oops", shadowOf(dialog()).getTitle().toString());
        assertEquals(null, started(login));
    }

    @Test
    public void forgotPinShowsItForTheRightAnswers() {
        ImageListHiddenActivity grid = createPin("1234");
        press(DialogInterface.BUTTON_POSITIVE); // first run: set the questions
        // Spinner positions 1 and 3 pick the best-friend and school questions, as the forgot
        // screen shows below.
        saveQuestions(next(grid, PasswordRecoveryActivity.class), 1, "Rex", 3, "Paris");

        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        assertEquals(string(R.string.what_is_your_best_friends_name), text(forgot, R.id.recovery1));
        assertEquals(string(R.string.where_did_you_finish_your_school),
                text(forgot, R.id.recovery2));

        // Saving with empty answers gives type_answers, and one wrong answer of the two is enough
        // to refuse.
        forgot.findViewById(R.id.save_click).performClick();
        assertEquals(string(R.string.type_answers), toast());
        answer(forgot, "Rex", "Rome");
        assertEquals(string(R.string.sorry_wrong_answer), toast());
        answer(forgot, "Rex", "Paris");
        // With both answers right, a dialog reveals the stored PIN.
        assertEquals(string(R.string.your_password_is) + " - 1234", dialogMessage());
    }

    @Test
    public void securityQuestionsFromMenuReplaceEarlierPair() {
        ImageListHiddenActivity grid = createPin("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        saveQuestions(next(grid, PasswordRecoveryActivity.class), 1, "Rex", 2, "42");

        menu(grid, R.id.action_change_questions);
        PasswordRecoveryActivity recovery = next(grid, PasswordRecoveryActivity.class);
        // Positions 7 and 8 are the idol and vehicle-colour questions. The table keeps only this
        // pair and stores each question's text, not its position.
        saveQuestions(recovery, 7, "Me", 8, "Red");
        assertEquals(string(R.string.saved), toast());
        assertTrue(recovery.isFinishing());
        assertEquals(Arrays.asList(
                Arrays.asList(string(R.string.who_is_your_idol), "Me"),
                Arrays.asList(string(R.string.what_is_your_vehicle_color), "Red")),
                query("select * from passwordrecovery"));
    }

    @Test
    public void securityQuestionsNeedTwoAnswersAndTwoChosenQuestions() {
        PasswordRecoveryActivity recovery = start(PasswordRecoveryActivity.class);
        // An empty second answer is refused before the question choice is checked.
        saveQuestions(recovery, 1, "Rex", 2, "");
        assertEquals(string(R.string.type_answers), toast());
        // Position 0 counts as no question chosen, and neither refused save writes a row.
        saveQuestions(recovery, 0, "Rex", 2, "42");
        assertEquals(string(R.string.choose_any_question), toast());
        assertEquals(Collections.emptyList(), query("select * from passwordrecovery"));
    }

    @Test
    public void changePinFromMenuLetsOnlyTheNewPinIn() {
        ImageListHiddenActivity grid = createPin("1234");
        menu(grid, R.id.action_change_pin);
        PasswordChangeActivity change = next(grid, PasswordChangeActivity.class);
        assertEquals(string(R.string.enter_old_password), text(change, R.id.txtDisplay));
        type(change, "9999");
        key(change, OK);
        // A wrong old PIN leaves the old-PIN prompt in place.
        assertEquals(string(R.string.enter_old_password), text(change, R.id.txtDisplay));
        type(change, "1234");
        key(change, OK);
        type(change, "5678");
        key(change, OK);
        type(change, "5678");
        key(change, OK);
        assertEquals(string(R.string.password_saved), toast());
        // Back from the change screen returns to the grid, which is still open.
        assertFalse(back(change).isFinishing());

        LoginActivity login = start(LoginActivity.class);
        // The old PIN no longer logs in, and the new one opens the grid.
        type(login, "1234");
        assertEquals(string(R.string.wrong_password), text(login, R.id.txtDisplay));
        type(login, "5678");
        next(login, ImageListHiddenActivity.class);
    }

    /**
     * Selects spinner positions, not question texts, so each test depends on the
     * position-to-question mapping shown above.
     */
    private static void saveQuestions(PasswordRecoveryActivity recovery, int question1,
            String answer1, int question2, String answer2) {
        ((Spinner) recovery.findViewById(R.id.recovery1)).setSelection(question1);
        ((Spinner) recovery.findViewById(R.id.recovery2)).setSelection(question2);
        answer(recovery, answer1, answer2);
    }

    /**
     * Takes any Activity because the recovery and forgot screens share the answer field ids and
     * the save button.
     */
    private static void answer(android.app.Activity screen, String answer1, String answer2) {
        ((EditText) screen.findViewById(R.id.recover_txt1)).setText(answer1);
        ((EditText) screen.findViewById(R.id.recover_txt2)).setText(answer2);
        screen.findViewById(R.id.save_click).performClick();
    }

}
