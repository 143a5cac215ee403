package com.talvidex.lenwave.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.core.db.FormulaDao;
import com.talvidex.lenwave.entities.FormulaEntity;
import com.talvidex.lenwave.util.ExpressionEvaluator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calorie formulas: placeholders filled from the workout, then evaluated by ExpressionEvaluator. */
@RunWith(RobolectricTestRunner.class)
public class FormulaCalculatorTest {

    @Test
    public void evaluatorKeepsPrecedenceSignsAndParentheses() {
        assertEquals(7.0, ExpressionEvaluator.evaluate("1+2*3"), 1e-9);
        assertEquals(5.0, ExpressionEvaluator.evaluate("8-2-1"), 1e-9);
        assertEquals(1.0, ExpressionEvaluator.evaluate("8/4/2"), 1e-9);
        assertEquals(-3.0, ExpressionEvaluator.evaluate("-5+2"), 1e-9);
        assertEquals(-6.0, ExpressionEvaluator.evaluate("3*-2"), 1e-9);
        assertEquals(-5.0, ExpressionEvaluator.evaluate("-(2+3)"), 1e-9);
        assertEquals(9.0, ExpressionEvaluator.evaluate("((1+2)*3)"), 1e-9);
        assertEquals(2.0E-5, ExpressionEvaluator.evaluate("1.0E-5*2"), 1e-12);

        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("")));
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("1/0")));
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("2*{weight}")));
        assertTrue(Double.isNaN(ExpressionEvaluator.evaluate("(1+2")));
    }

    @Test
    public void storedFormulaIsUsedAndReplacedPerType() {
        BodyProfile body = new BodyProfile.Factory().create(null); // 70 kg when nobody is signed in

        FormulaEntity formula = new FormulaEntity();
        formula.setFormula_ExerciseType(5);
        formula.Formula_METsExpression = "{speed}/2";
        formula.Formula_CalorieExpression = "{mets}*{weight}*{duration}";
        FormulaDao.saveFormula(formula);

        FormulaCalculator calculator = new FormulaCalculator(5);
        calculator.fillTemplate(body, 0, 5400, 0f, 8f);
        // METs 8/2 = 4, over 1.5 h at 70 kg; the caller's own expression is ignored.
        assertEquals(420.0, calculator.calcCalorie("{count}"), 1e-6);

        // Saving again for the same type replaces the row instead of adding a second one.
        formula.Formula_CalorieExpression = "{mets}*{duration}";
        FormulaDao.saveFormula(formula);
        calculator = new FormulaCalculator(5);
        calculator.fillTemplate(body, 0, 5400, 0f, 8f);
        assertEquals(6.0, calculator.calcCalorie("{count}"), 1e-6);
    }

    @Test
    public void withoutStoredFormulaTheCallersExpressionIsFilled() {
        FormulaCalculator calculator = new FormulaCalculator(3);
        calculator.fillTemplate(null, 120, 1800, 0f, 0f);
        assertEquals(12.0, calculator.calcCalorie("{count}/10*{duration}*2"), 1e-6);
        // Without a body profile {weight} stays as text, and the bad expression gives NaN.
        assertTrue(Double.isNaN(calculator.calcCalorie("{count}*{weight}")));
    }
}
