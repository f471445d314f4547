/*
 * Checks that the home screen's recommendation cards follow the logged-in user, using users seeded
 * on the test server. `user` seeds a server user with sex, age and province. `cardsShow` polls the
 * home gallery's adapter into a sorted set of "nick/sex" strings and compares it with `users`,
 * which builds the same strings from the server state. Each test starts the main screen, logs in
 * through the login screens and then waits for the cards or the age label. `logOut` runs after
 * every test, so the next test starts with no session.
 */
package com.dorvatia.love.modul.mainframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.WithStandInServer;
import com.dorvatia.love.im.ImTestUsers;
import com.dorvatia.love.modul.mainframe.banner.RecommendCardAdapter;
import com.dorvatia.love.modul.mainframe.entity.HomePageListInfo;
import com.dorvatia.love.modul.me.widget.WheelView;
import com.dorvatia.love.modul.user.ui.CompleteInfoActivity;
import com.dorvatia.love.modul.user.ui.LoginScreens;
import com.dorvatia.love.stubserver.State;
import com.zaltatro.common.FromAppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * Home follows the user: a new user's saved profile (a woman) loads the cards again, now men;
 * a user who logs in with saved conditions (age range, province) gets the cards within them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRecommendTest extends WithStandInServer {

    @After
    public void logOut() {
        // Clears the app's session after every test, so a login made in one test does not carry
        // into the next test's main screen.
        com.dorvatia.love.modul.user.session.UserSession.logout(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Seeds a server user with the fields the recommendation filter reads here: `sex` (1 and 2 are
     * the two values used; 1 is the sex the woman's test expects as her men), and `age` and
     * `provinceCode` under those keys in `extra`.
     */
    private static State.User user(String phone, String nick, int sex, int age, int province) {
        State.User u = server.state.newUser(phone, nick);
        u.sex = sex;
        u.extra.put("age", age);
        u.extra.put("provinceCode", province);
        return u;
    }

    /** The cards Home shows (name/sex), once they are the expected ones. */
    private static void cardsShow(Activity main, Set<String> expected) throws Exception {
        Gallery gallery = main.findViewById(R.id.cp_recommend_card_container).findViewById(R.id.fx_banner_gallery);
        // The supplier reads the gallery again on each call, so it sees an adapter set after the
        // call started. A null adapter (cards not loaded yet) gives an empty set. The TreeSet
        // makes the comparison independent of card order.
        Supplier<Set<String>> shown = () -> {
            Set<String> names = new TreeSet<>();
            if (gallery.getAdapter() != null) {
                for (HomePageListInfo.HomePageListEntity card : ((RecommendCardAdapter) gallery.getAdapter()).getItems()) {
                    names.add(card.nickName + "/" + card.sex);
                }
            }
            return names;
        };
        // `waitFor` gives up by throwing AssertionError; catching it and asserting equality makes
        // the failure report the expected and the shown sets, not just a timeout.
        try {
            ImTestUsers.waitFor(() -> expected.equals(shown.get()));
        } catch (AssertionError e) {
            assertEquals(expected, shown.get());
        }
    }

    /** The users of the stand-in of that sex (0: all), as the cards name them. */
    private static Set<String> users(int sex) {
        // Sex 0 takes every user on the server. In the second test that includes Leo, who is
        // seeded before the home screen loads, so the logged-out card set has four names.
        Set<String> names = new TreeSet<>();
        for (State.User u : server.state.users.values()) {
            if (sex == 0 || u.sex == sex) {
                names.add(u.nickName + "/" + u.sex);
            }
        }
        return names;
    }

    @Test
    public void aNewWomansSavedProfileShowsHerMen() throws Exception {
        // One man and one woman: once the new user saves herself as female, only "Bo/1" should
        // remain, whatever the home showed while she was logged out.
        user("13600000001", "Bo", 1, 30, 110000);
        user("13600000002", "Ann", 2, 28, 110000);
        Activity main = FromAppStart.mainScreen();
        // A number no seeded user has, so the app asks this user to complete a profile.
        LoginScreens.loggedInByCode(server, "13600000009");
        Intent asked;
        // The login may start other activities first; this drains started intents until the
        // profile screen. If it never starts, `getNextStartedActivity` returns null and
        // `asked.getComponent()` throws, failing the test.
        do {
            asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!CompleteInfoActivity.class.getName().equals(asked.getComponent().getClassName()));
        CompleteInfoActivity profile = Robolectric.buildActivity(CompleteInfoActivity.class, asked).setup().get();
        EditText nick = profile.findViewById(R.id.nickname_et);
        nick.requestFocus();
        nick.setText("美美");
        nick.clearFocus();
        ((RadioButton) profile.findViewById(R.id.cp_sex_female)).setChecked(true);
        // Opens the area picker and confirms its dialog with the positive button, accepting the
        // area it preselects.
        profile.findViewById(R.id.area_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Submit turns enabled only once the form is complete, which may happen after the clicks
        // above; waiting avoids clicking a disabled button.
        ImTestUsers.waitFor(profile.findViewById(R.id.submit_btn)::isEnabled);
        profile.findViewById(R.id.submit_btn).performClick();
        // The profile screen finishes once the save is done; only then is the home expected to
        // reload its cards for her sex.
        ImTestUsers.waitFor(profile::isFinishing);
        cardsShow(main, users(1));
    }

    @Test
    public void aLoginWithSavedConditionsShowsCardsWithinThem() throws Exception {
        // Leo's conditions (ages 30 to 45, province 110000) leave one card: Ann fails on age (28 <
        // 30), Amy on province (310000), and Lily (36, 110000) passes both, hence `{"Lily/2"}`.
        user("13600000011", "Ann", 2, 28, 110000);
        user("13600000012", "Amy", 2, 35, 310000);
        user("13600000013", "Lily", 2, 36, 110000);
        State.User leo = user("13600000019", "Leo", 1, 40, 110000);
        leo.extra.put("minAge", 30);
        leo.extra.put("maxAge", 45);
        leo.extra.put("conditionProvince", 110000);
        Activity main = FromAppStart.mainScreen();
        // Before the login the home shows every seeded user, so the narrower set asserted
        // afterwards can only come from Leo's saved conditions.
        cardsShow(main, users(0));
        LoginScreens.loggedInByCode(server, leo.phone);
        cardsShow(main, new TreeSet<>(Collections.singleton("Lily/2")));
    }

    @Test
    public void theAgePopupReopensOnTheSavedAgesAfterAnUnconfirmedMove() throws Exception {
        State.User leo = user("13600000029", "Leo", 1, 40, 110000);
        leo.extra.put("minAge", 30);
        leo.extra.put("maxAge", 45);
        Activity main = FromAppStart.mainScreen();
        LoginScreens.loggedInByCode(server, leo.phone);
        TextView ages = main.findViewById(R.id.age_selector);
        // The label shows the saved range as "30-45岁" once the login has loaded Leo's conditions.
        ImTestUsers.waitFor(() -> "30-45岁".contentEquals(ages.getText()));
        ages.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.cp_min_age_selector)).setCurrentItem(23); // 40岁, not confirmed
        // Dismissing without the confirm button must discard the wheel move.
        popup.dismiss();
        ages.performClick();
        // This reuses the popup captured before, so it relies on the selector showing the same
        // PopupWindow again. If the unconfirmed 40 had survived, confirming would change the label
        // from "30-45岁".
        popup.getContentView().findViewById(R.id.cp_age_select_btn).performClick();
        assertEquals("30-45岁", ages.getText().toString());
    }
}
