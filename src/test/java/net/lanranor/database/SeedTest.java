/*
 * Checks what the bundled seed puts in the tables and that the model classes read it back. Each
 * test first runs the content service's first-start seeding once, and no server answers. One test
 * reads companies, sessions, entries, flags, colours and update marks. The other replaces a
 * session through InsertionContentManager and then removes it. It checks that a replaced row keeps
 * its alarm and that a row marked inactive is deleted.
 */
package net.lanranor.database;

import android.graphics.Color;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.AppContentManager;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Company;
import net.lanranor.model.Entry;
import net.lanranor.model.OnGoing;
import net.lanranor.util.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bundled seed lands in the tables and the models read it back. */
@RunWith(RobolectricTestRunner.class)
public class SeedTest {

    @Before
    public void seed() {
        // The first start's seeding, with no server: ContentManager's requests fail and change nothing.
        Robolectric.buildIntentService(AppContentManager.class).create().handleIntent();
    }

    @Test
    public void seedLandsAndModelsReadItBack() {
        Company company = Company.retrieveData(201);
        assertEquals("Acme Boxes", company.getName());
        assertEquals("Stand A1", company.getPlaceName());
        // Company 201's place name comes from its single linked place.
        assertEquals(1, company.getPlace().size());
        OnGoing onGoing = OnGoing.retrieveData(501);
        assertTrue(onGoing.isQuestionEnable());
        // The first argument is an SQL-ready list of quoted types. The three entries expected are
        // all the seed has of these types.
        ArrayList<Entry> entries = Entry.retrieveAllData("'news','poll','twitter'", 0);
        assertEquals(3, entries.size());
        assertTrue(ResourceManager.getFlag("entry_interaction_enable"));
        assertFalse(ResourceManager.getFlag("event_restricted"));
        assertEquals(Color.parseColor("#0D3B66"), ResourceManager.getColor(R.color.main_bar_color));
        // The seed's own mark is 1796083200, and SyncTest expects the server to move marks past
        // it.
        assertEquals(1796083200L, AppgradeDatabase.getInstance().retrieveLastUpdateForType("place", "smwsp"));
    }

    @Test
    public void aReplacedSessionKeepsItsAlarmAndAnInactiveRowIsRemoved() {
        // The alarm is set before the replacement, so the later assertion shows that the update
        // kept it.
        AppgradeDatabase.getInstance().updateAlarmByEntityId("ongoing", 501, true);
        RawOnGoing changed = new RawOnGoing();
        changed.setId(501);
        changed.setName("Opening keynote (new room)");
        changed.setType("conference");
        changed.setActive(1);
        // createListItem wraps one raw session in the request shape that manageOnGoings takes,
        // which is also how server answers arrive.
        InsertionContentManager.manageOnGoings(InsertionContentManager.createListItem(changed), AppgradeApplication.getAppEventSlug());
        OnGoing onGoing = OnGoing.retrieveData(501);
        assertEquals("Opening keynote (new room)", onGoing.getName());
        assertTrue(onGoing.hasAlarm());

        // The same id, sent again with active 0, is expected to delete the row rather than update
        // it.
        changed.setActive(0);
        RequestJson<RawOnGoing> deleted = InsertionContentManager.createListItem(changed);
        InsertionContentManager.manageOnGoings(deleted, AppgradeApplication.getAppEventSlug());
        assertFalse(AppgradeDatabase.getInstance().hasEntityById("ongoing", 501));
    }
}
