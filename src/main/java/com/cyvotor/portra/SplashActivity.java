/*
 * Shows a splash screen, makes sure all listed permissions are granted, then initializes the Kuru
 * engine's assets in the background while holding the splash at least 1.5 seconds. On the first
 * successful run it unpacks the built-in content and records that in preferences. It then scans
 * the filter directory into the static filterList, opens MainActivity and finishes itself. Any
 * denied permission closes the screen instead.
 */
package com.cyvotor.portra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.garnobex.portaraiteffect.R;
import com.linecorp.kuru.KuruEngine;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.PrepareLoaderListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.provider.ContentProvider;

import java.io.File;
import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds, counted from when InitTask's onPreExecute runs.
     */
    private final static int SPLASH_MIN_TIME = 1500;
    // 기본적으로 필요한 권한 목록
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    // 필터 목록 정보를 가지는 객체
    public static ArrayList<ContentBase> filterList = new ArrayList<ContentBase>();


    /**
     * Matched by substring against each filter directory path; a match at index j names the filter
     * thumbName[j], so both arrays must stay in the same order, and thumbName must be at least as
     * long (both hold 17 entries).
     */
    String[] folderName = {
            "50282d927e95a295c3ab7755f98a682a",
            "ccddf008005c9adb3edc60eabe263c8f",
            "ce6d5dfa49dcef29921bb040701a58e6",
            "d0aa957ea4d4257f7974c19b9be1c06d",
            "ed6c37c65ac9268312f2bd48a1e3f69a",
            "379e98480729832580d3a6f2d29add97",
            "4634edf1399a28c9a8e4bdabab29da54",
            "0b3b2d2bcfb0a4af0ec126c6a17c4b74",
            "2b93f3c38576756690003418c4847052",
            "5b2f3d406de11a9f9984591121ae7f4d",
            "229b21f7fcb6f5927ba7ace04f90b2cf",
            "900556fda53ba5273a3b9e011f0fa3a0",
            "a312f5bd9a4bf03bf360e22ea625debe",
            "a897a3e9bc917328a14964ab8fa42ee4",
            "ad0a7b83ac4869c2f167797f5c349566",
            "c1789b0bebfb3b36d59c47bbc8a0ac7a",
            "f36751147e66d79963f5714541e89b9e"
    };
    String[] thumbName = {
            "FUCHSIA",
            "INDIGO",
            "LEAU",

            "BONNIE",
            "BOURBON",
            "DREAMLIKE",

            "CLAUDE",
            "PROVENCE",
            "ASH",
            "BEGONIA",
            "CROQUIS",
            "FUSAIN",

            "FLOWER",
            "SEPIA",
            "RASPBERRY",
            "VIOLET",
            "IRIS"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Checked on every launch; when anything is missing, the flow continues in
        // onRequestPermissionsResult.
        if (hasAllPermissions(this, PERMISSIONS)) {
            doInitializeTask();
        } else {
            requestAllPermissions(this, PERMISSIONS);
        }
    }

    private void doInitializeTask() {
        (new InitTask()).execute();
    }

    private void startEntryActivity() {
        // filterDir 이하 필터 목록을 검색
        String filterDir = ContentProvider.getInstance(getApplicationContext()).getFilterDir().getAbsolutePath();
        File[]  list = new File(filterDir).listFiles();

        // filterList is static and outlives this activity, so it is cleared to avoid duplicate
        // entries on a later launch.
        filterList.clear();

        // 목록을 서치하여 content 객체를 리스트에 등록
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {

                ContentBase contentBase = new ContentBase();

                String path = list[i].toString();
                contentBase.setFilePath(path);

                // Each filter directory is expected to hold thumbnail.png and metadata.json; the
                // paths are set without checking the files exist.
                contentBase.setThumbnailPath(path + "/" + "thumbnail.png");
                contentBase.setMetadataPath(path + "/" + "metadata.json");

                // A directory matching no entry keeps no name; if several entries match, the last
                // one wins.
                for(int j=0; j<folderName.length; j++) {
                    if(path.contains(folderName[j])) {
                        contentBase.setName(thumbName[j]);
                    }
                }
                contentBase.setAsset(true);
                filterList.add(contentBase);
            }
        }

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Clears activities above MainActivity if one is already in the task, and marks it to be
        // cleared on a task reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed(){
        // 초기화 시작시부터 뒤로 가기를 막음
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 하나라도 거부한 권한이 있는 경우 앱을 종료한다.
        boolean fail = false;
        // Stops at the first denied permission and shows only that one's name. An empty result,
        // such as an interrupted request, leaves fail false and initialization goes ahead.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(SplashActivity.this, String.format("앱 사용을 위해서는 '%s' 권한을 허용해야 합니다.", permissions[i]), Toast.LENGTH_SHORT).show();
                fail = true;
                break;
            }
        }
        if (fail) {
            finish();
        } else {
            // 권한 설정에 문제가 없음
            doInitializeTask();
        }
    }

    /**
     * @desc 권한 요청
     */
    public static void requestAllPermissions(Activity activity, String[] permissions) {
        // Request code 0 is not checked when the result comes back.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }


    /**
     * @desc 권한 부여 되었는지 확인
     */
    public static boolean hasAllPermissions(Activity activity, String[] permissions) {
        // Returns false at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    class InitTask extends AsyncTask<Void, Void, Void> {

        private long mStartTime = 0;

        @Override
        protected void onPreExecute() {
            // Recorded on the UI thread before the background work, so engine init time counts
            // toward the minimum.
            mStartTime = System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // KuruEngine 초기화
            KuruEngine.initAssets(SplashActivity.this);

            // 스플래쉬 노출시간을 채우기위한 루틴 코드
            long passedTime = System.currentTimeMillis() - mStartTime;
            // If init took 400 ms, the thread sleeps 1100 ms; if it took 2000 ms, max clamps the
            // delay to 0 and there is no sleep.
            long delayTime = Math.max(0, SPLASH_MIN_TIME - passedTime);
            if (delayTime > 0) {
                try {
                    // An interrupt is ignored and just cuts the splash short.
                    Thread.sleep(delayTime);
                } catch (Exception e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // 초기 컨텐츠 설정 및 압축 해제
            if (PreferenceManager.isBuiltInContents(getApplicationContext()) == false) {
                // Runs in onPostExecute, so the unpacking happens on the UI thread before filters
                // are scanned.
                boolean isSuccess = ContentProvider.getInstance(getApplicationContext()).unzipBuiltIn(getApplicationContext().getAssets());
                if (isSuccess) {
                    PreferenceManager.setBuiltInContents(getApplicationContext(), isSuccess);
                    startEntryActivity();
                } else {
                    // Unpacking failed: say so and close; the next start tries again.
                    Toast.makeText(SplashActivity.this, "Could not unpack the built-in effects.", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                startEntryActivity();
            }
        }

        class PrepareCompletionListener implements PrepareLoaderListener {
            @Override
            public void onCompletion(boolean isLoaded) {
                System.out.println("WWWWWWWWWW 11111:: " + isLoaded);
                if (isLoaded == false) {
                    SplashActivity.this.moveTaskToBack(true);
                    SplashActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                startEntryActivity();
            }
        }
    }
}
