/*
 * Checks that switching location on in Settings makes the location service record a simulated
 * network fix, and that switching it off removes its location requests. The service is built from
 * the intent login started and driven by hand, with its private runtime field shortened so its
 * repeated check of the switch fits within waitFor.
 */
package solvimex.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import solvimex.Ulit.DingweiService;
import solvimex.emoa.main.R;

public class LocationTest extends OaTestBase {

	@Test
	public void switchOnRecordsThePhonesLocationSwitchOffStopsTheClient() {
		OaMainActivity d = login("zhangsan");
		Intent si;
		do { // login starts the push service, then the location service
			si = shadowOf((Application) app()).getNextStartedService();
		} while (!si.getComponent().getClassName().equals(DingweiService.class.getName()));
		// A started service intent is only recorded, so the service is built and started here from
		// that intent.
		ServiceController<DingweiService> c = Robolectric.buildService(DingweiService.class, si);
		DingweiService service = c.get();
		ReflectionHelpers.setField(service, "runtime", 100); // its 10 s check of the switch, shortened
		c.create().startCommand(0, 1);

		d.onMenuOpened(0, null);
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.linearlayout04)
				.performClick();
		Settings s = follow(Settings.class);
		CheckBox sw = (CheckBox) s.findViewById(R.id.checkbox_dingwei);
		sw.setChecked(true);
		ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		// The fix is simulated again on each poll because the service registers for updates only
		// after its next check of the switch.
		waitFor(() -> {
			lm.simulateLocation(here);
			return (double) ReflectionHelpers.getField(service, "latitude") == 31.23;
		});
		assertEquals(121.47, (double) ReflectionHelpers.getField(service, "longitude"), 0);

		sw.setChecked(false);
		// Switching off takes effect on the next check, which removes the network request.
		waitFor(() -> lm.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		// Destroying the service stops its checking loop.
		c.destroy();
	}
}
