/*
 * Replaces the answer to getParent for every Activity in these tests: it reads the activity's
 * private mParent field by reflection, so screens inside the tab hosts reach their group.
 */
package obnonia.qlmobile;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Activity shadow answers getParent() from a field of its own that only tests set;
 * this one answers it as Android does, with the activity group that started the activity
 * (the parent given to Activity.attach), which the tab hosts' child screens use.
 * Named in src/test/resources/robolectric.properties.
 */
@Implements(Activity.class)
public class ParentShadow extends ShadowActivity {
	/**
	 * Robolectric injects the Activity instance this shadow belongs to.
	 */
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
