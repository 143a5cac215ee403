/*
 * Stores one formula per exercise type in the sport database, updating the existing row for that
 * type or saving a new one.
 */
package com.talvidex.lenwave.core.db;

import com.talvidex.lenwave.core.db.access.SportDb;
import com.talvidex.lenwave.entities.FormulaEntity;

import java.util.List;

public class FormulaDao {

    private static SportDb store = new SportDb();

    public static void saveFormula(FormulaEntity formula) {
        String condition = "Formula_ExerciseType = " + formula.getFormula_ExerciseType();
        // Existence is checked first, so a second save for the same type rewrites the columns of
        // the matching rows instead of adding another. A null or empty lookup leads to
        // saveOrUpdate.
        List<FormulaEntity> formulaDB = store.queryList(FormulaEntity.class, condition);
        if (formulaDB != null && formulaDB.size() > 0) {
            condition = "Formula_ExerciseType = " + formula.getFormula_ExerciseType();
            store.updateColumns(formula, condition);
        } else {
            store.saveOrUpdate(formula);
        }
    }

    public static FormulaEntity getFormulaByExerciseType(int exerciseType) {
        FormulaEntity formula = null;
        String condition = "Formula_ExerciseType = " + exerciseType;
        List<FormulaEntity> formulaes = store.queryList(FormulaEntity.class, condition);
        // Returns the first matching formula, or null when none is stored or the lookup yields
        // null.
        if (formulaes != null && formulaes.size()>0) {
            formula = formulaes.get(0);
        }
        return formula;
    }

}
