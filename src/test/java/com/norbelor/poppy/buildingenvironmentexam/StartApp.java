package com.norbelor.poppy.buildingenvironmentexam;

import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.runStartedService;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.serve;
import static com.norbelor.poppy.buildingenvironmentexam.TestSupport.updateFileExistFlag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start in Robolectric, its host here: `mvn -q test -Dtest=StartApp` (its name keeps it
 * out of the default test run). The file-server stand-in serves stubs/files; MainActivity starts
 * as Android starts it, the UpdateCheckService that it starts is run, and the top screen is
 * printed before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = serve(new File("stubs/files"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(activity.findViewById(android.R.id.content));

            runStartedService();
            System.out.println("UpdateCheckService left updateFileExistFlag = " + updateFileExistFlag());

            System.out.println("--- the top screen, started again ---");
            print(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content));
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view.getClass().getSimpleName() + ": " + (text.isEmpty() ? "(empty)" : text));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
