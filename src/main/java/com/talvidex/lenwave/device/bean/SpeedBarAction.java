package com.talvidex.lenwave.device.bean;

import java.io.Serializable;

/**
 * One speed-ball hit of an inning: strength, index in the inning, whether it was critical, and
 * Data_Source (1 for a summary entry built from a history record).
 */
public class SpeedBarAction implements Serializable {
    public int Inning_Power;
    public int Inning_Index;
    public boolean Crit;
    public int Data_Source;

    public int getInning_Power() {
        return Inning_Power;
    }

    public int getInning_Index() {
        return Inning_Index;
    }

    public boolean isCrit() {
        return Crit;
    }

    public int getData_Source() {
        return Data_Source;
    }

    public void setInning_Power(int Inning_Power) {
        this.Inning_Power = Inning_Power;
    }

    public void setInning_Index(int Inning_Index) {
        this.Inning_Index = Inning_Index;
    }

    public void setCrit(boolean Crit) {
        this.Crit = Crit;
    }

    public void setData_Source(int Data_Source) {
        this.Data_Source = Data_Source;
    }
}

