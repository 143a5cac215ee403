package com.talvidex.lenwave.views;

import com.talvidex.lenwave.entities.FormulaEntity;

/**
 * Selection callback, delivering the whole entity, or the server message on failure.
 */
public interface FormulaListener {
	public void onFormulaError(String formulaId);

	public void onFormulaSelected(FormulaEntity entity);
}
