/*
 * Pins a drawable's generated resource id to one fixed value, so any renumbering of resources
 * fails here.
 */
package com.cyreno.phrasematch.resources;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RTest {

    @Test
    public void pushIconKeepsItsResourceId() {
        assertEquals(0x7f0800cc, R.drawable.leanplum_default_push_icon);
    }
}
