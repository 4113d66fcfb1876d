package com.renromex.obd2.api;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * n8n Webhook API için Retrofit interface
 *
 * Bu API n8n workflow'una veri gönderir ve AI analizi alır.
 */
public interface N8nDiagnosisAPI {

    /**
     * n8n webhook'una teşhis isteği gönder
     * - n8n tek obje döndürebilir
     * - n8n liste de döndürebilir
     */
    @POST("webhook/renromex-ai-diagnosis")
    Call<Object> sendDiagnosis(@Body JsonObject requestBody);

    /**
     * This uses the same webhook path as sendDiagnosis but expects a List. Gson fails to parse a
     * reply that is a single object.
     */
    @POST("webhook/renromex-ai-diagnosis")
    Call<List<Object>> sendDiagnosisToWorkflow(@Body JsonObject body);
}
