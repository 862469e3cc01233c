/*
 * Covers the trips and addresses screens, opened from the profile screen that setUp reaches by
 * logging in and clicking the title bar's back icon. The test calls the Java object behind each
 * screen's page and reads the javascript: URL that Java sends back. A trip detail screen gets its
 * route ID from the list's call and hands it to its own page. Address changes made on the
 * addresses screen reach the map page of the main screen, which stays open underneath.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.cyvitro.activity.AC_Person;
import com.cyvitro.activity.MyAddress;
import com.cyvitro.activity.MyRoutes;
import com.cyvitro.activity.MyRoutesDetail;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The trips and addresses screens, whose pages talk to Java through the bridge "contact". */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The main screen, kept so its map WebView can be read after address changes.
     */
    private Activity main;
    private Activity person;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        main = AppHost.logIn("13800000001", "abc123");
        main.findViewById(R.id.apptitle_img_back).performClick();
        person = AppHost.next(1000);
    }

    @Test
    public void tripsListTheUsersTripsAndOpenTheDetail() throws Exception {
        // The profile screen's trips row opens MyRoutes, which loads its list page from the app's
        // assets.
        person.findViewById(R.id.person_layout_route).performClick();
        Activity routes = AppHost.next(1000);
        assertEquals(MyRoutes.class, routes.getClass());
        WebView list = routes.findViewById(R.id.myroutes_wv);
        assertEquals("file:///android_asset/Manage/MyRouteNew.html", AppHost.lastUrl(list));
        AppHost.callBridge(AppHost.bridge(list), "getRoutes");
        AppHost.settle(10);
        // getRoutes answers with the logged-in phone, so the page can ask for that user's trips.
        assertEquals("javascript:getMyRoutes('13800000001')", AppHost.lastUrl(list));

        // The ID given to getRouteDetail travels to the detail screen, which hands it back when
        // its page calls getRouteID.
        AppHost.callBridge(AppHost.bridge(list), "getRouteDetail", "1765981234567");
        Activity detail = AppHost.next(1000);
        assertEquals(MyRoutesDetail.class, detail.getClass());
        WebView page = detail.findViewById(R.id.myroutesdetail_wv);
        // Reads the detail page file to confirm it really calls contact.getRouteID, so the bridge
        // call below matches what the page does.
        try (InputStream in = new URL(AppHost.lastUrl(page)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("contact.getRouteID()"));
        }
        AppHost.callBridge(AppHost.bridge(page), "getRouteID");
        AppHost.settle(10);
        assertEquals("javascript:getRouteDetail('1765981234567')", AppHost.lastUrl(page));

        // BackToPerson opens the profile screen and finishes the list screen.
        AppHost.callBridge(AppHost.bridge(list), "BackToPerson");
        assertEquals(AC_Person.class, AppHost.next(1000).getClass());
        assertTrue(routes.isFinishing());
    }

    @Test
    public void addressChangesReachTheMainPage() throws Exception {
        person.findViewById(R.id.person_layout_address).performClick();
        Activity address = AppHost.next(1000);
        assertEquals(MyAddress.class, address.getClass());
        WebView page = address.findViewById(R.id.myaddress_wv);
        Object bridge = AppHost.bridge(page);
        AppHost.callBridge(bridge, "getAddress");
        AppHost.settle(10);
        // getAddress answers the addresses page with the logged-in phone.
        assertEquals("javascript:AppToWeb_getAddr('13800000001')", AppHost.lastUrl(page));

        WebView map = main.findViewById(R.id.webView);
        // UpdateAddr passes id, name, latitude and longitude through in that order. The result
        // lands on the main screen's map page, not on the addresses page that made the call.
        AppHost.callBridge(bridge, "UpdateAddr", 1, "家", 37.5, 122.1);
        AppHost.settle(10);
        assertEquals("javascript:AppToWeb_UpdateAddr(1,'家',37.5,122.1)", AppHost.lastUrl(map));
        AppHost.callBridge(bridge, "DeleteAddr", 2);
        AppHost.settle(10);
        // DeleteAddr likewise reaches the map page, with only the id.
        assertEquals("javascript:AppToWeb_DeleteAddr(2)", AppHost.lastUrl(map));

        // Leaving the addresses screen also returns to the profile screen.
        AppHost.callBridge(bridge, "BackToPerson");
        assertEquals(AC_Person.class, AppHost.next(1000).getClass());
    }
}
