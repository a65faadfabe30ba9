/*
 * Sends blocking HTTP requests to a REST service and maps the JSON replies with Gson. Each method
 * relaxes StrictMode, builds its own DefaultHttpClient and runs one request. It then joins the
 * body's lines into a string and shuts the client's connection manager down before returning.
 * Every URL except the one in verificaAcesso starts with the caller's host and a fixed service
 * path. Incoming dates are read as epoch milliseconds, while comunicacaoWSEnvio writes outgoing
 * dates as formatted text.
 */
package com.br.jalderia.Utils;

import android.os.StrictMode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UtilsComunicacao {

    /**
     * POSTs obj as JSON and returns the reply parsed into the runtime class of objretorno. That
     * object serves only as a type token and must not be null.
     */
    public static Object comunicacaoWSEnvio(String url, Object obj, String urlacesso, Object objretorno) throws ClientProtocolException, IOException {
        // Permits all operations, network access included, under this thread's StrictMode policy
        // so the call can run synchronously on any thread. The policy stays in force after the
        // method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpClient = new DefaultHttpClient();
        DefaultHttpClient httpClient2 = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost("http://"+urlacesso+"/WebServiceJaldeRia/rest/service/" + url);

        // serializeNulls writes null fields as explicit JSON nulls instead of dropping them. Date
        // fields use this pattern, with a numeric zone offset such as -0300.
        StringEntity inputEnvio = new StringEntity(
                new GsonBuilder().
                        serializeNulls().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").
                        create().
                        toJson(obj), "UTF-8");

        inputEnvio.setContentType("application/json; charset=UTF-8");
        inputEnvio.setContentEncoding("UTF-8");
        postRequest.setHeader("Content-Type", "application/json; charset=UTF-8");
        postRequest.addHeader("accept", "application/json");
        postRequest.setEntity(inputEnvio);
        HttpResponse response = httpClient2.execute(postRequest);
        BufferedReader brEnvio = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
        String outputEnvio;
        StringBuilder retorno = new StringBuilder();
        // readLine strips line terminators, so the body is rejoined without newlines; JSON still
        // parses because those were only whitespace.
        while ((outputEnvio = brEnvio.readLine()) != null) {
            retorno.append(outputEnvio);
        }
        GsonBuilder builder = new GsonBuilder();
        // Incoming Date fields must be JSON numbers in epoch milliseconds; a non-numeric date
        // string makes getAsLong throw.
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        Gson gson = builder.create();
        // An empty body makes Gson return null here.
        Object objeto = gson.fromJson(retorno.toString(), objretorno.getClass());
        // Releases the connection opened for this single request; the client is never reused.
        httpClient2.getConnectionManager().shutdown();
        System.gc();
        return objeto;
    }

    /**
     * GETs from the service and returns a raw List. With tipo "O" the body is one JSON object,
     * parsed into obj's class and wrapped in a one-element list. With any other tipo the body is
     * parsed through collectionType. tipo must be non-null.
     */
    public static List comunicacaoWS(String url, String parametro, Object obj, String tipo, Type collectionType, List list, String urlacesso) throws ClientProtocolException, IOException {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpClient2 = new DefaultHttpClient();
        DefaultHttpClient httpClient3 = new DefaultHttpClient();
        HttpGet getRequest = null;
        // parametro is appended right after url with no separator: url "produto/" and parametro
        // "15" give the path ending in rest/service/produto/15. Null and empty both leave url
        // alone, so getRequest is always set.
        if (parametro != null && !parametro.equals("")) {
            getRequest = new HttpGet("http://"+urlacesso+"/WebServiceJaldeRia/rest/service/" + url + parametro);
        } else if (parametro == null || parametro.equals("")) {
            getRequest = new HttpGet("http://"+urlacesso+"/WebServiceJaldeRia/rest/service/" + url);
        }
        getRequest.addHeader("accept", "application/json");
        HttpResponse response = httpClient3.execute(getRequest);
        BufferedReader brEnvio = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
        String outputEnvio;
        StringBuilder retorno = new StringBuilder();
        while ((outputEnvio = brEnvio.readLine()) != null) {
            retorno.append(outputEnvio);
        }
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        Gson gson = builder.create();
        List resultado = null;
        if (tipo.equals("O")) {
            Object objeto = gson.fromJson(retorno.toString(), obj.getClass());
            resultado = new ArrayList();
            resultado.add(objeto);
        } else {
            // collectionType should be a parameterized list type, such as one built with Gson's
            // TypeToken. A raw List type makes the elements come back as maps.
            resultado = gson.fromJson(retorno.toString(), collectionType);
        }
        httpClient3.getConnectionManager().shutdown();
        System.gc();
        return resultado;
    }

    /**
     * Makes the same GET as comunicacaoWS but returns the joined body text unparsed, as a String
     * typed Object, with its newlines removed.
     */
    public static Object comunicacaoWSString(String url, String parametro, Object obj, String urlacesso) throws ClientProtocolException, IOException {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpClient2 = new DefaultHttpClient();
        DefaultHttpClient httpClient3 = new DefaultHttpClient();
        HttpGet getRequest = null;
        if (parametro != null && !parametro.equals("")) {
            getRequest = new HttpGet("http://"+urlacesso+"/WebServiceJaldeRia/rest/service/" + url + parametro);
        } else if (parametro == null || parametro.equals("")) {
            getRequest = new HttpGet("http://"+urlacesso+"/WebServiceJaldeRia/rest/service/" + url);
        }
        getRequest.addHeader("accept", "application/json");
        HttpResponse response = httpClient3.execute(getRequest);
        BufferedReader brEnvio = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
        String outputEnvio;
        StringBuilder retorno = new StringBuilder();
        while ((outputEnvio = brEnvio.readLine()) != null) {
            retorno.append(outputEnvio);
        }
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        Gson gson = builder.create();
        String resultado = retorno.toString();
        httpClient3.getConnectionManager().shutdown();
        System.gc();
        return resultado;
    }

    /**
     * Makes the same GET as comunicacaoWS with tipo "O", but returns the single parsed object
     * itself instead of a list.
     */
    public static Object comunicacaoWSObj(String url, String parametro, Object obj, String urlacesso) throws ClientProtocolException, IOException {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpClient2 = new DefaultHttpClient();
        DefaultHttpClient httpClient3 = new DefaultHttpClient();
        HttpGet getRequest = null;
        if (parametro != null && !parametro.equals("")) {
            getRequest = new HttpGet("http://"+urlacesso+"/WebServiceJaldeRia/rest/service/" + url + parametro);
        } else if (parametro == null || parametro.equals("")) {
            getRequest = new HttpGet("http://"+urlacesso+"/WebServiceJaldeRia/rest/service/" + url);
        }
        getRequest.addHeader("accept", "application/json");
        HttpResponse response = httpClient3.execute(getRequest);
        BufferedReader brEnvio = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
        String outputEnvio;
        StringBuilder retorno = new StringBuilder();
        while ((outputEnvio = brEnvio.readLine()) != null) {
            retorno.append(outputEnvio);
        }
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        Gson gson = builder.create();
        Object objeto = gson.fromJson(retorno.toString(), obj.getClass());
        httpClient3.getConnectionManager().shutdown();
        System.gc();
        return objeto;
    }

    /**
     * Queries a fixed remote endpoint with the CNPJ and converts the plain-text reply to a
     * Boolean.
     */
    public static Boolean verificaAcesso(String cnpj) throws ClientProtocolException, IOException {
        Boolean acesso = false;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpClient2 = new DefaultHttpClient();
        DefaultHttpClient httpClient3 = new DefaultHttpClient();
        // Hyphens, dots and slashes are removed, so 12.345.678/0001-90 is sent as 12345678000190.
        // cnpj must be non-null.
        HttpGet getRequest = new HttpGet("http://portal.example/PortalCefasWebService/rest/serviceerp/liberacaoJaldeRia/" + cnpj.replaceAll("[-.//]", ""));
        getRequest.addHeader("accept", "application/json");
        HttpResponse response = httpClient3.execute(getRequest);
        BufferedReader brEnvio = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
        String outputEnvio;
        StringBuilder retorno = new StringBuilder();
        while ((outputEnvio = brEnvio.readLine()) != null) {
            retorno.append(outputEnvio);
        }
        // Boolean.valueOf gives true only for the text true in any letter case; an empty body, a
        // quoted "true" or any other text gives false.
        acesso = Boolean.valueOf(retorno.toString());
        httpClient3.getConnectionManager().shutdown();
        System.gc();
        return acesso;
    }

}
