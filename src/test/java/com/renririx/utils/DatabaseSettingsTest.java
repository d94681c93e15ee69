/*
 * Checks that DatabaseSettings makes a security id in UUID form, returns the same id on a second
 * call, and that a new instance on the same application reads that id back after close, so the id
 * is stored, not only held in memory.
 */
package com.renririx.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSettingsTest {

	@Test
	public void securityIdIsMadeOnceAndKept() {
		DatabaseSettings settings = new DatabaseSettings(RuntimeEnvironment.getApplication());
		String id = settings.getSecurityId();
		// Round-tripping through UUID.fromString gives the same string only for the lowercase
		// canonical form.
		assertEquals(id, UUID.fromString(id).toString());
		assertEquals(id, settings.getSecurityId());
		settings.close();

		DatabaseSettings reopened = new DatabaseSettings(RuntimeEnvironment.getApplication());
		assertEquals(id, reopened.getSecurityId());
		reopened.close();
	}
}
