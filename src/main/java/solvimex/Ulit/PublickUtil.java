/*
 * Checks whether a size string ending in KB or MB, in any case, reaches a given number of
 * megabytes.
 */
package solvimex.Ulit;

public class PublickUtil {
    /**
     * 单位转化
     *
     * @param limit
     * @return
     */
    public static boolean unitConver(String limit,Double mblength){
        boolean bo=false;
        Double num = 0.0;
        Double mbnum = 0.0;
        String s= limit.toLowerCase();
        if (s.indexOf("kb") != -1){
            // For example, "2048KB" gives 2048/1024 = 2.0, true for mblength 2. "1kb" is only
            // three characters and returns false, as does any other unit.
            if (s.indexOf("kb") != -1 && s.length() > 3){
                num = Double.parseDouble(s.substring(0, s.indexOf("kb")));
                mbnum = num / 1024;
                if (mbnum >= mblength) {
                    bo = true;
                }
            }
        } else if (s.indexOf("mb") != -1) {
            //转换数字部分转换为double
            num = Double.parseDouble(s.substring(0, s.indexOf("mb")));
            if (num >= mblength) {
                bo = true;
            }
        }
        return bo;
    }
}
