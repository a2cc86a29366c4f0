/*
 * Checks that Place.parseList turns a JSON array of titles into Place objects. It reads the id,
 * spot count, top banner and links of the first title and accepts a second title that has only
 * Tag_id and name.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    @Test
    public void parsesTitleListWithItsBannersAndLinks() throws Exception {
        ArrayList<Place> places = Place.parseList(new JSONArray("[{\"Tag_id\":7,\"name\":\"Title A\","
                + "\"latlng\":{\"x\":35.5,\"y\":139.25},\"total_checkin_num\":2,\"total_spot_num\":8,"
                + "\"isfavorite\":1,\"resource\":{\"top_banner\":{\"resource_uri\":\"http://h/b.png\"},"
                + "\"link\":[{\"resource_uri\":\"http://h/l\"},3]}},{\"Tag_id\":8,\"name\":\"Title B\"}]"));

        assertEquals(2, places.size());
        Place first = places.get(0);
        assertEquals(Integer.valueOf(7), first.getTagId());
        assertEquals(Integer.valueOf(8), first.getTotalSpotNum());
        assertEquals("http://h/b.png", first.getTopBanner().getResourceUri());
        // The link array holds an object and the bare number 3, and the list still has 2 entries.
        assertEquals(2, first.getLinks().size());
        // A title without "resource" keeps no banners.
        assertNull(places.get(1).getTopBanner());
    }
}
