/*
 * Checks how agreement lists are reordered by type. agreements() builds agreements whose ids are
 * their list positions and whose types come from the arguments, and ids() joins the ids so an
 * order can be compared as a single string. Both reordering calls return null until a list has
 * been set.
 */
package com.syvitia.sdk.agreementsigning.bean;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGAgreementOrderTest {
    /**
     * Each id equals its position (0, 1, 2, …) and every other field is blank or zero, so the
     * ids() string shows the resulting order directly.
     */
    private static List<IGGAgreement> agreements(int... types) {
        List<IGGAgreement> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            list.add(new IGGAgreement(i, "", types[i], "", "", "", 0));
        }
        return list;
    }

    private static String ids(List<IGGAgreement> list) {
        StringBuilder ids = new StringBuilder();
        list.forEach(a -> ids.append(a.getId()));
        return ids.toString();
    }

    @Test
    public void orderByTypeThenTheRest() {
        IGGAgreementSigningFile file = new IGGAgreementSigningFile();
        file.setAgreements(agreements(1, 2, 3, 1));
        IGGAgreementSigningStatus status = new IGGAgreementSigningStatus();
        assertNull(status.prepareFileToBeSigned(asList(2, 1)));
        status.setAgreementSigningFile(file);
        // With types 1,2,3,1 ordered by (2,1), type 2 gives id 1, type 1 gives ids 0 and 3 in
        // their original order, and the unlisted type 3 gives id 2 last, hence "1032".
        assertEquals("1032", ids(status.prepareFileToBeSigned(asList(2, 1)).getAgreements()));

        IGGAssignedAgreements assigned = new IGGAssignedAgreements();
        assertNull(assigned.orderInType(asList(1)));
        assigned.setAgreements(agreements(1, 2, 3, 2));
        // The repeated 2 does not add ids 1 and 3 a second time, and 7 matches nothing, so the
        // result is 1,3 and then the rest 0,2.
        assertEquals("1302", ids(assigned.orderInType(asList(2, 2, 7))));
        // orderInType returns a new order, and the stored list keeps its original order.
        assertEquals("0123", ids(assigned.getAgreements()));
        // get(2) yields id 1, which is the first agreement of type 2 and not the one at index 2.
        assertEquals(1, assigned.get(2).getId());
    }
}
