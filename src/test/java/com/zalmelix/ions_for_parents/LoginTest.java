/*
 * Robolectric tests of Login with the School rule. A successful sign-in fills App's account fields
 * and children and opens Home. A wrong password shows the server's message and leaves Login
 * usable. An empty field stops the request at its error. Being offline asks for the Internet.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public School school = new School();

    @Test
    public void signInKeepsTheAccountAndItsChildrenAndOpensHome() throws Exception {
        Home home = School.signIn("parent", "secret");

        assertEquals("7001", App.sAccountId);
        assertEquals("parent", App.sUsername);
        assertEquals("Parent", App.sType);
        assertEquals("N", App.sBlog);
        assertEquals(2, App.alChildren.size());
        assertEquals("Ayesha Khan", App.alChildren.get(0).sName);
        assertEquals(501, App.alChildren.get(0).iStudent);
        // The father's info is kept as JSON text, so a substring check finds the name.
        assertTrue(App.alChildren.get(0).sFatherInfo.contains("Imran Khan"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // typeIn returns the Login screen itself, since sign-in here does not reach Home.
        Login login = School.typeIn("parent", "wrong");

        School.waitFor(() -> School.shows(login, "Invalid Username or Password"));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
    }

    @Test
    public void anEmptyFieldGetsItsErrorAndNothingIsSent() throws Exception {
        // Only the password is empty, so only its layout shows an error. The button stays enabled
        // because no task was started.
        Login login = School.typeIn("parent", "");

        assertEquals("Please provide a valid Password", ((TextInputLayout) login.findViewById(R.id.tilPassword)).getError().toString());
        assertTrue(login.findViewById(R.id.etPassword).hasFocus());
        assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
    }

    @Test
    public void offlineAsksForTheInternet() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before typing, so Common.isOffline is already true when the button is clicked.
        shadowOf(manager).setActiveNetworkInfo(null);
        Login login = School.typeIn("parent", "secret");

        School.waitFor(() -> School.shows(login, "Please connect to Internet first"));
    }
}
