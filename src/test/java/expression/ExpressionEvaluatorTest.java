/*
 * Checks ExpressionEvaluator's placeholder substitution: each _&%name%&_ token takes its value
 * from the params map, while an unknown name, an unterminated token or a null map leaves the text
 * as written.
 */
package expression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ExpressionEvaluatorTest {

    @Test
    public void replacesKnownVariablesAndKeepsUnknownOnes() {
        Map<String, String> params = new HashMap<>();
        params.put("name", "Ann");
        params.put("city", "Rome");
        ExpressionEvaluator evaluator = new ExpressionEvaluator();
        assertEquals("Hi Ann from Rome, _&%age%&_!",
                evaluator.evaluate("Hi _&%name%&_ from _&%city%&_, _&%age%&_!", params));
        assertEquals("open _&%name", evaluator.evaluate("open _&%name", params));
        assertEquals("_&%name%&_", evaluator.evaluate("_&%name%&_", null));
    }
}
