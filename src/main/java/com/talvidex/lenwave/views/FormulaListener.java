package com.talvidex.lenwave.views;

import com.talvidex.lenwave.entities.FormulaEntity;

/**
 * Selection callback, delivering either the id or the whole entity.
 */
public interface FormulaListener {
	public void onFormulaSelected(String formulaId);

	public void onFormulaSelected(FormulaEntity entity);
}
