/*
 * Runs CommentStore against the Robolectric application context. Comments come back in insertion
 * order, deleteAll empties the store, and the same open store still accepts new comments
 * afterwards until close ends it.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentStoreTest {

    @Test
    public void commentsAreListedInOrderAndDeletedTogether() {
        CommentStore store = new CommentStore(RuntimeEnvironment.getApplication());
        store.open();
        store.addComment("first");
        store.addComment("second");
        assertEquals("[first, second]", store.getAllComments().toString());
        store.deleteAll();
        assertEquals(0, store.getAllComments().size());
        store.addComment("third");
        assertEquals("[third]", store.getAllComments().toString());
        store.close();
    }
}
