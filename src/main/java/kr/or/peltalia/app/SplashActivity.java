package kr.or.peltalia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;

public class SplashActivity extends Activity {
    public static final int REQUEST_CODE = 777;

    private String go_url = "";

    private Handler timeout = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            executeMainActivity();
            finishAffinity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Logger.setLogTag(getString(R.string.app_name));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().hasExtra("sub_data")) {
                go_url = bundle.getString("sub_data");
            }
            else if (getIntent().hasExtra("go_url")) {
                go_url = bundle.getString("go_url");
            }
        }
        mini();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.error("resultCode: " + resultCode);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == 1000) {
                executeMainActivity();
                finishAffinity();
            } else {
                finish();
            }
        }
    }

    private void executeMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(go_url.length() > 0) {
            intent.putExtra("go_url", go_url);
        }
        startActivity(intent);
    }

    public void mini() {

        Intent intent = new Intent(SplashActivity.this, BackgroundScanActivity.class);

        intent.putExtra("useBlackAppCheck", true);// 악성블랙앱에 대한 분석여부
        intent.putExtra("showBlackAppName", true);// 악성블랙앱의 실행파일명이 화면에 노출되어지는 여부

        intent.putExtra("scan_rooting", true);// 루팅에 대한 분석여부
        intent.putExtra("scan_package", true);// 악성패키지에 대한 분석여부

        intent.putExtra("useDualEngine", false); // Normal Engine + Deep Engine

        intent.putExtra("backgroundScan", true);  // 백그라운드 진단모드로의 사용여부

        intent.putExtra("rootingexitapp", true);// 루팅단말 감지시 백신메시지 팝업창을 노출 후 어플리케이션을 종료할지의 여부(true)
        intent.putExtra("rootingyesorno", false); // 루팅단말 감지시 사용자에게 사용할지 여부를 선택하게 할지의 여부(true)
        intent.putExtra("rootingyes", false); // 루팅단말 감지시 사용자에게 경고창을 표시하고 종료할 지 여부를 선택하게 할지의 여부(true)
        intent.putExtra("rooting_delay_time", 0); // 루팅단말 경고창 노출시 확인버튼을 소정의 시간동안 활성화 되지 않도록 하기위한 대기시간 설정여부(millisecond 단위)

        intent.putExtra("show_update", false); // 업데이트 팝업창에 대한 사용여부

        intent.putExtra("show_license", false); // 라이센스 팝업창에 대한 사용여부

        intent.putExtra("show_notify", true); // 스캔완료 또는 서비스 오류 발생시 은닉여부
        intent.putExtra("notifyClearable", false);// 스캔완료 노티바를 슬라이드아웃 할지의 여부(false)
        intent.putExtra("notifyAutoClear", false);// 스캔완료 노티바를 스캔완료 노티바를 소정시간이 지나면 제거할지의 여부

        intent.putExtra("show_toast", true); // 진단완료 토스트창표시의 여부(true)

        intent.putExtra("show_warning", false); // 라이센스 에러창을 띄울지의 여부(true)

        intent.putExtra("show_scan_ui", true); // 진단 상황 스캔창에 대한 디스플레이 여부(의미없음)

        intent.putExtra("show_badge", false); // 스캔완료후 뱃지표시의 여부(false)

        intent.putExtra("bg_rooting", false); // 백그라운드 진단모드에서의 루팅기능의 사용여부

        intent.putExtra("show_about", true); // 업데이트 팝업창에 "더보기" 표시여부

        startActivityForResult(intent, REQUEST_CODE);
    }

    public void full() {

        Intent intent = new Intent(SplashActivity.this, ScanActivity.class);

        intent.putExtra("useBlackAppCheck", true);// 악성블랙앱에 대한 분석여부
        intent.putExtra("showBlackAppName", true);// 악성블랙앱의 실행파일명이 화면에 노출되어지는 여부

        intent.putExtra("scan_rooting", true);// 루팅에 대한 분석여부
        intent.putExtra("scan_package", true);// 악성패키지에 대한 분석여부

        intent.putExtra("useDualEngine", true); // Normal Engine + Deep Engine

        intent.putExtra("dualEngineBackground", false); // Deep Engine 수행시 백그라운드(서비스) 동작 여부

        intent.putExtra("backgroundJobForLongTime", true); // 스캔 백그라운드(서비스) 수행 여부
        intent.putExtra("useStopDialog", false); // 스캔 백그라운드(서비스) 수행 종료 확인창 노출 여부

        intent.putExtra("rootingexitapp", true);// 루팅단말 감지시 백신메시지 팝업창을 노출 후 어플리케이션을 종료할지의 여부(true)
        intent.putExtra("rootingyesorno", false); // 루팅단말 감지시 사용자에게 사용할지 여부를 선택하게 할지의 여부(true)
        intent.putExtra("rootingyes", false); // 루팅단말 감지시 사용자에게 경고창을 표시하고 종료할 지 여부를 선택하게 할지의 여부(true)
        intent.putExtra("rooting_delay_time", 0); // 루팅단말 경고창 노출시 확인버튼을 소정의 시간동안 활성화 되지 않도록 하기위한 대기시간 설정여부(millisecond 단위)

        intent.putExtra("show_license", false); // 라이센스 팝업창에 대한 사용여부

        intent.putExtra("show_toast", true); // 진단완료 토스트창표시의 여부(true)

        intent.putExtra("show_warning", false); // 라이센스 에러창을 띄울지의 여부(true)

        startActivityForResult(intent, REQUEST_CODE);
    }
}
