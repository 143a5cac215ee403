/*
 * Turns stored per-device formulas into numeric calorie, speed and power values. The constructor
 * fetches a FormulaEntity from FormulaDao by device type. fillTemplate writes placeholder values
 * such as {count} and {weight} into the shared StringCache. Each calc method then substitutes
 * those placeholders into an expression string and hands the text to ExpressionEvaluator, so
 * fillTemplate must run first. The static loaders fetch formulas through FormulasPresenter and
 * save each non-null result with FormulaDao.
 */
package com.talvidex.lenwave.utils;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.db.FormulaDao;
import com.talvidex.lenwave.core.calorie.BodyProfile;
import com.talvidex.lenwave.entities.FormulaEntity;
import com.talvidex.lenwave.util.ExpressionEvaluator;
import com.talvidex.lenwave.util.StringCache;
import com.talvidex.lenwave.presenter.FormulasPresenter;
import com.talvidex.lenwave.views.FormulaListener;

public class FormulaCalculator {

    /**
     * Null when FormulaDao has nothing for the device type; each calc method then evaluates the
     * caller's filling expression instead.
     */
    private FormulaEntity formula;

    public FormulaCalculator(int deviceType) {
        formula = FormulaDao.getFormulaByExerciseType(deviceType);
    }

    public void fillTemplate(BodyProfile bodyProfile, int actionCount,
                             int duration, float power, float speed) {
        // Clearing first drops values from an earlier fill, including a {mets} entry left by
        // evaluate, so they cannot leak into this calculation.
        StringCache.clear();
        StringCache.put("{count}", actionCount + "");
        // Duration is divided by 3600 as a float, so 1800 becomes 0.5 and 90 becomes 0.025.
        StringCache.put("{duration}", duration / 3600f + "");
        StringCache.put("{power}", power + "");
        StringCache.put("{speed}", speed + "");
        // With no profile the body placeholders are not cached, and any of them in a formula
        // survive substitution as literal text.
        if (bodyProfile != null) {
            StringCache.put("{age}", bodyProfile.getAge() + "");
            StringCache.put("{sex}", bodyProfile.getSex() + "");
            StringCache.put("{weight}", bodyProfile.getWeight() + "");
            StringCache.put("{height}", bodyProfile.getHeight() + "");
        }
    }

    /**
     * The filling argument is used only when no formula was found; with a formula, its METs and
     * calorie expressions are used and filling is ignored.
     */
    public double calcCalorie(String filling) {
        String result;
        if (formula == null) {
            result = evaluate("", filling);
        } else {
            result = evaluate(formula.Formula_METsExpression, formula.Formula_CalorieExpression);
        }
        return ExpressionEvaluator.evaluate(result);
    }

    public double calcSpeed(String filling) {
        String result;
        if (formula == null) {
            result = evaluate("", filling);
        } else {
            result = evaluate(formula.Formula_METsExpression, formula.Formula_SpeedExpression);
        }
        return ExpressionEvaluator.evaluate(result);
    }

    public double calcPower(String filling) {
        String result;
        if (formula == null) {
            result = evaluate("", filling);
        } else {
            result = evaluate(formula.Formula_METsExpression, formula.Formula_PowerExpression);
        }
        return ExpressionEvaluator.evaluate(result);
    }

    // Resolves a non-empty METs expression into {mets} first, then substitutes variables into the expression
    private String evaluate(String metsExpression, String expression) {
        // The calc methods pass an empty METs expression when formula is null, which skips this
        // branch, so no {mets} entry is made.
        if (!Validator.isEmpty(metsExpression)) {
            metsExpression = substituteVars(metsExpression);
            // The METs value is cached as substituted text, not as a number, and is spliced whole
            // into the main expression by the next step, so it must be stored before that
            // substitution runs.
            StringCache.put("{mets}", metsExpression);
        }
        expression = substituteVars(expression);
        return expression;
    }

    private String substituteVars(String expression) {
        // Replaces every occurrence of each cached key in one pass over the keys; keys absent from
        // the text are skipped.
        for (String key : StringCache.keys()) {
            if (expression.contains(key)) {
                String value = StringCache.lookup(key);
                expression = expression.replace(key, value);
            }
        }
        return expression;
    }

    /**
     * Device types 1 to 5 each load the formula with the same id; any other value starts no load.
     * The result arrives through the listener, not as a return value.
     */
    public static void loadFormulas(int deviceType) {
        FormulasPresenter presenter = new FormulasPresenter(SportApplication.getInstance(), new FormulaListener() {
            @Override
            public void onFormulaSelected(FormulaEntity formulaEntity) {
                if (formulaEntity != null) {
                    FormulaDao.saveFormula(formulaEntity);
                }
            }

            @Override
            public void onFormulaError(String formulaPath) {
            }
        });
        switch (deviceType) {
            case 1:
                presenter.loadFormula(1);
                break;
            case 2:
                presenter.loadFormula(2);
                break;
            case 3:
                presenter.loadFormula(3);
                break;
            case 4:
                presenter.loadFormula(4);
                break;
            case 5:
                presenter.loadFormula(5);
                break;
        }
    }

    /**
     * Maps exercise types to separate formula ids: 5 to 101, 6 to 102 and 7 to 100; other types
     * load nothing. Results are saved as in loadFormulas.
     */
    public static void loadExtraFormulas(int exerciseType) {
        FormulasPresenter formulasPresenter = new FormulasPresenter(SportApplication.getInstance(), new FormulaListener() {
            @Override
            public void onFormulaSelected(FormulaEntity formulaEntity) {
                if (formulaEntity != null) {
                    FormulaDao.saveFormula(formulaEntity);
                }
            }

            @Override
            public void onFormulaError(String formulaPath) {

            }
        });
        switch (exerciseType) {
            case 5:
                formulasPresenter.loadFormula(101);
                break;
            case 6:
                formulasPresenter.loadFormula(102);
                break;
            case 7:
                formulasPresenter.loadFormula(100);
                break;
        }
    }

}
