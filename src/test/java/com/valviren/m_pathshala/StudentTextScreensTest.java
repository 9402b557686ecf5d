package com.valviren.m_pathshala;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.valviren.m_pathshala.ui.activity.MainActivity;

import org.junit.Test;

/** The drawer's message pages, which show the stand-in's html in a WebView. */
public class StudentTextScreensTest extends AppTestBase {

    private static void assertPage(MainActivity main, String label, String text) {
        openDrawerItem(main, label);
        String html = webText(main.findViewById(R.id.webviewMessage));
        assertTrue(html, html.contains(text));
    }

    @Test
    public void principalDeskShowsThePrincipalsMessage() {
        assertPage(loginAndPick("9811111111", false, 0), "Principal Desk", "Welcome to a new school year.");
    }

    /** The entry shows only in the csadm build, which MainActivity forces for the login 9800000001. */
    @Test
    public void vicePrincipalDeskShowsTheVicePrincipalsMessage() {
        assertPage(loginAndPick("9800000001", false, 0), "Vice-Principal Desk", "Discipline is the key to success.");
    }

    @Test
    public void contactUsShowsTheSchoolsAddress() {
        assertPage(loginAndPick("9811111111", false, 0), "Contact Us", "Phone: 01-4000000");
    }
}
