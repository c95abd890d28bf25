/*
 * Fixed size bounds for a machine frame, with sides from 3 to 13. The inner bounds are derived as
 * 3+2 = 5 and 13-2 = 11, and ID_MIN is 5+2 = 7.
 */
package org.evbevex.core.constant;

public class UnitManagerConstant {

    /*暂时不考虑3x2之类的会动态改变的。所以机器框就按照固定长宽处理*/
    public static final int FRAME_MIN = 3;
    public static final int FRAME_MAX = 13;
    public static final int INNER_MIN = FRAME_MIN+2;
    public static final int INNER_MAX = FRAME_MAX-2;

    public static final int ID_MIN = INNER_MIN+2;

    /*指示灯上浮0.01*/
    public static final float INDICATOR_DEPTH = 0.01f;
}
