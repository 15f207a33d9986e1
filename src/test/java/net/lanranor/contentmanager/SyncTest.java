/*
 * Starts the content service by hand on a fresh install and uses Host.settle to run it and the
 * work it posts. It then checks that the bundled seed and newer server content both reach the
 * tables. It also checks that every page of people arrives and that the last-update marks moved.
 */
package net.lanranor.contentmanager;

import android.content.Intent;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.support.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first start seeds the bundled content, then syncs what the server has that is newer. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void setUp() throws Exception {
        // Clears the database and broadcast singletons and resets the event server, so the service
        // sees a first start.
        Host.start();
    }

    @Test
    public void firstStartSeedsThenSyncsNewerContentAndEveryPageOfPeople() throws Exception {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), AppContentManager.class));
        Host.settle();

        assertEquals(1, Host.count("SELECT COUNT(*) FROM company WHERE _id = 201 AND event_slug = 'smwsp'"));
        assertEquals(1, Host.count("SELECT COUNT(*) FROM company WHERE _id = 204 AND event_slug = 'smwsp'"));
        // 28 people are only reached if every page of the person sync has been fetched and stored.
        assertEquals(28, Host.count("SELECT COUNT(*) FROM person WHERE event_slug = 'smwsp'"));
        // The company mark has to pass the seed's own last-update value, 1796083200, which shows
        // that the server's newer data was applied.
        assertTrue(AppgradeDatabase.getInstance().retrieveLastUpdateForType("company", "smwsp") > 1796083200L);
        assertTrue(AppgradeDatabase.getInstance().retrieveLastUpdateForType("person", "smwsp") > 0);
    }
}
