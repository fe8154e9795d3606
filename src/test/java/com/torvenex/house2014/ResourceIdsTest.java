package com.torvenex.house2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * R.java stays as committed: every field whose id the resource apk holds must name that very
 * resource there (a resource added without rerunning gen_public.py would shift the ids).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyPackagedIdIsTheResourceRJavaNames() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int packaged = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				String entry;
				try {
					entry = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				packaged++;
				assertEquals(type.getSimpleName() + "." + field.getName(),
						type.getSimpleName() + "." + entry.replace('.', '_'));
				assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
			}
		}
		assertTrue("only " + packaged + " resources packaged", packaged > 300);
	}
}
