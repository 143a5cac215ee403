package com.talvidex.lenwave.core.calorie;

import static com.talvidex.lenwave.StandIn.await;
import static com.talvidex.lenwave.StandIn.signIn;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.talvidex.lenwave.StandIn;
import com.talvidex.lenwave.core.db.FormulaDao;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.utils.FormulaCalculator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A device's calorie formula is downloaded (Device/GetFormula) into the store and used for its sessions; until then
 * the speed ball's calories come from the fallback expression.
 */
@RunWith(RobolectricTestRunner.class)
public class CalorieCalculatorTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    public void aDownloadedFormulaGivesTheSessionsCalories() throws Exception {
        backend.store().content = JsonParser.parseString("{formulas: [{Formula_Id: 7, Formula_ExerciseType: 5,"
                + " Formula_METsExpression: '{count}/{duration}/1000', Formula_CalorieExpression: '{mets}*{weight}*{duration}'}]}")
                .getAsJsonObject();
        backend.store().add("alice", "secret").User_Weight = 60;
        signIn("alice", "secret");
        DeviceInfo device = new DeviceInfo();
        device.setDeviceType(5);
        device.setLevel(1);
        // none stored yet: weight x hours x 0.0026
        CalorieCalculator fallback = new CalorieCalculator.Builder().setDeviceInfo(device).build().setDuration(1800);
        assertEquals(60 * 0.5 * 0.0026, fallback.calculate(new BodyProfile.Factory().create(null)), 1e-6);

        FormulaCalculator.loadFormulas(5);
        await(() -> FormulaDao.getFormulaByExerciseType(5) != null);
        // 1200 in 10 minutes: 7.2 METs for a sixth of an hour at 60 kg.
        CalorieCalculator calculator = new CalorieCalculator.Builder().setDeviceInfo(device).build().setDuration(600).setCount(1200);
        assertEquals(72.0, calculator.calculate(new BodyProfile.Factory().create(null)), 1e-6);
    }
}
