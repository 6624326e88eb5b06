package com.app.device.model;

public final class CalorieStats
{
    /*
     * statusCalories[0..3] = calories per status (status & 3)
     * statusCalories[4] = total calorie
     */
    public int[] statusCalories;

    /*
     * 各个时间段能耗值数组，每段15分钟
     */
    public int[] calorieSlots;
    
    public CalorieStats()
    {
        statusCalories = new int[5];
        // 96 slots times 15 minutes span one whole day.
        calorieSlots = new int[96];
        for (int i = 0; i < 96; i++)
        {
            calorieSlots[i] = 0;
        }
    }
}
