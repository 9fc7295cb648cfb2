package com.cyvotor.portra.utils;

public class VersionUtils {

    public static final int VERSION_GREATER = 1;
    public static final int VERSION_SAME = 0;
    public static final int VERSION_LESS = -1;

    /**
     *
     * @param lhs 좌측 버전
     * @param rhs 우측 버전
     * @return -1 좌측 버전이 낮은경우<br>
     *         0 좌측 버전과 우측 버전이 동일한 경우<br>
     *         1 좌측 버전이 큰 경우
     */
    public static int compareTo(String lhs, String rhs) {
        String[] lhsVersions = lhs.split("\\.");
        String[] rhsVersions = rhs.split("\\.");
        int i = 0;
        while(i<lhsVersions.length && i<rhsVersions.length && lhsVersions[i].equals(rhsVersions[i]))
            i++;

        // Parts compare as integers, so "1.2" vs "1.10" gives -1. When one version is a prefix of
        // the other, the longer is greater: "1.2" vs "1.2.0" gives -1.
        if(i<lhsVersions.length && i<rhsVersions.length)
            return Integer.signum(Integer.valueOf(lhsVersions[i]).compareTo(Integer.valueOf(rhsVersions[i])));
        else
            return Integer.signum(lhsVersions.length - rhsVersions.length);
    }
}
