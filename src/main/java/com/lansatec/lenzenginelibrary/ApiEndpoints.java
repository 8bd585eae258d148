/*
 * Holds the SDK version constants and the server endpoint URLs, picking the test or production
 * host from the engine's debug mode.
 */
package com.lansatec.lenzenginelibrary;

import com.lansatec.lenzenginelibrary.engine.LenzEngine;

public interface ApiEndpoints {
    String VERSION_NAME = "1.3.0";
    int VERSION_CODE = 130;
    boolean ENABLED = true;
    String PROD_URL = "https://mobile.retail-api.example/business/api/engine/enterprise";
    String TEST_URL = "https://test.retail-api.example/business/api/engine/enterprise";
    // 调试环境使用测试地址，否则使用线上地址
    String BASE_URL = (LenzEngine.getInstance().checkDebugEnvModel() ? TEST_URL : PROD_URL);

    /**
     * BASE_URL and the endpoint URLs built from it are computed once, when the interface is
     * initialized, so later debug-mode changes do not move them.
     */
    String TASK_INFO_URL = BASE_URL + "/getTaskIdInfoByCompanyId";
    String SAVE_ANSWERS_URL = BASE_URL + "/saveAnswers";
    String CHECK_RESPONSE_URL = BASE_URL + "/checkResponseExist";
}
