/*
 * Computes the point on a circle at a given angle in degrees and keeps it in posX and posY.
 * CalcArcEndPointXY must run before getPosX or getPosY, which return only the last result.
 */
package com.ds.sm.view;

/**
 * X-Y项统计图--坐标计算类
 */
public class XChartCalc {
	private float posX = 0;
	private float posY = 0;
	
	public void CalcArcEndPointXY(float cirX,float cirY,float cirRadius,float cirAngle){
		float arcAngle = (float)(Math.PI * cirAngle / 180.0);
		
		// Each branch turns the angle into a 0-90 degree offset and applies signs, with y growing
		// as the angle grows. For example, 30 degrees at radius 10 gives about (cirX+8.66,
		// cirY+5).
		if (cirAngle < 90)
        {
            posX = cirX + cirRadius * (float)Math.cos(arcAngle);
            posY = cirY + cirRadius * (float)Math.sin(arcAngle);
        }
        else if (cirAngle == 90)
        {
            posX = cirX;
            posY = cirY + cirRadius;
        }
        else if (cirAngle > 90 && cirAngle < 180)
        {
            arcAngle = (float)(Math.PI * (180 - cirAngle) / 180.0);
            posX = cirX - cirRadius * (float)Math.cos(arcAngle);
            posY = cirY + cirRadius * (float)Math.sin(arcAngle);
        }
        else if (cirAngle == 180)
        {
            posX = cirX - cirRadius;
            posY = cirY;
        }
        else if (cirAngle > 180 && cirAngle < 270)
        {
            arcAngle = (float)(Math.PI * (cirAngle - 180) / 180.0);
            posX = cirX - cirRadius * (float)Math.cos(arcAngle);
            posY = cirY - cirRadius * (float)Math.sin(arcAngle);
        }
        else if (cirAngle == 270)
        {
            posX = cirX;
            posY = cirY - cirRadius;
        }
        else
        {
            arcAngle = (float)(Math.PI * (360 - cirAngle) / 180.0);
            posX = cirX + cirRadius * (float)Math.cos(arcAngle);
            posY = cirY - cirRadius * (float)Math.sin(arcAngle);
        }
	}
	
	public float getPosX(){
		return posX;
	}
	
	public float getPosY(){
		return posY;
	}
	
}
