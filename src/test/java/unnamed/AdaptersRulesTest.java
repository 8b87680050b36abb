/*
 * Checks how ViewParams turns a per-topic flag string into the booleans the work-list rows read. A
 * '0' at a position switches that field off, and positions past the string's end keep their
 * defaults. The machine-detail type keeps the article and production-order fields on whatever its
 * flags say, and order groups take no flags at all.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The view options of the work-list rows (ViewParams): positional flags per topic. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersRulesTest {
    @Test
    public void aZeroAtAFieldsPositionTurnsItOffAndShortStringsKeepDefaults() {
        // production orders: pos 0 code as main field, pos 1 secondary field; image (pos 5) keeps its default
        ViewParams params = new ViewParams(EntityType.PRODUCTION_ORDERS, "01");
        // With "01", position 0 is '0', so the code-as-main-field flag is off, while position 1 is
        // '1', so the secondary field stays on.
        assertFalse(params.hasIsCodeMainField);
        assertTrue(params.hasSecondaryField);
        // The string is only two characters long, so later positions such as 5 (image) fall back
        // to their defaults, which are true here.
        assertTrue(params.hasImageField);
        assertTrue(params.hasProductionOrderCodeField);
    }

    @Test
    public void theMachineDetailAlwaysShowsArticleAndProductionOrder() {
        HashMap<EntityType, String> flags = new HashMap<>();
        // Seventeen zeros switch off every positional field; the map holds flags only under
        // ARTICLE_STAGES, and the same map is passed for the machine-detail type.
        flags.put(EntityType.ARTICLE_STAGES, "00000000000000000");
        assertFalse(new ViewParams(EntityType.ARTICLE_STAGES, flags).hasArticleField);
        // Even with all-zero flags available, machine detail reports article and production order
        // on, while the article code stays off.
        ViewParams machineDetail = new ViewParams(EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL, flags);
        assertTrue(machineDetail.hasArticleField);
        assertTrue(machineDetail.hasProductionOrderField);
        assertFalse(machineDetail.hasArticleCodeField);
    }

    @Test
    public void orderGroupsHaveNoFlags() {
        // The cast picks the String constructor; a null flag string still yields isOrderGroups
        // with no field flags on.
        ViewParams params = new ViewParams(EntityType.ORDER_GROUPS, (String) null);
        assertTrue(params.isOrderGroups);
        assertFalse(params.hasIsCodeMainField);
    }
}
