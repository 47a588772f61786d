/*
 * Routes a request to a decoder chosen by its method and turns it into a response. Methods found
 * in the shared registry use that entry's own dispatcher, which is configured and cached on first
 * use; any other method uses the default decoder. setConfig must run before decode.
 */
package app.storage;

import android.util.Log;

import app.config.AppContext;

import app.network.ProcessorConfig;
import app.network.RequestDispatcher;
import app.network.Response2;
import app.network.HttpRequest;
import app.network.SearchResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.flags.AppFlags;

import app.quote3.DefaultDecoder;

public class StorageDecodeDispatcher extends AppContext {
    public ProcessorConfig config;
    public ConcurrentHashMap<String,RequestDispatcher> decoderCache=new ConcurrentHashMap<>();
    public Map<String, SearchResult> registry=AppContext.fields;

    public RequestDispatcher defaultDecoder;
    public StorageDecodeDispatcher(){
        defaultDecoder=new DefaultDecoder();
        for(Map.Entry<String,SearchResult> hmi:registry.entrySet()){
        }
    }
    /**
     * The body type picks the handler: a String goes to handleUpload and a List to handleStream.
     * Any other body, or a null result from those, falls back to handleRequest.
     */
    public Response2 decode(String requestId, HttpRequest request) {
        String code=request.getMethod();
        RequestDispatcher dec=defaultDecoder;
        if(registry.containsKey(code)){
            SearchResult hm = registry.get(code);
            if(decoderCache.containsKey(hm.getSummary())){
                dec=decoderCache.get(hm.getSummary());
            }else{
                // Cache miss: the registry entry's dispatcher gets the current config and is
                // cached under the method code.
                dec=registry.get(code).getOrigin();
                dec.setConfig(config);
                if(decoderCache.get(code)==null){
                    decoderCache.put(code,dec);
                }
            }
        }
        // Runs outside the try, so a missing config or mapping throws to the caller instead of
        // being swallowed.
        SearchResult lbl=this.config.getMapping().entries.get(request.getMethod());
        Response2 response=null;
        try {
            if(request.getBody() instanceof String){
                response=dec.handleUpload(requestId,request);
            }else if(request.getBody() instanceof List){
                response=dec.handleStream(requestId,request);
            }
            if(response==null){
                response=dec.handleRequest(requestId,request);
            }

            if(response!=null){
                if(response.getName()==null){
                    response.setName(request.getMethod());
                }
                if(lbl!=null){
                    response.setContentType(lbl.getLabel());
                }
            }
        }catch (Exception e){
            // Handler failures are swallowed and logged only in debug mode; the caller still gets
            // whatever response was set, possibly null.
            if(AppFlags.debugMode){
                Log.e("StorageDecodeDispatcher",e.getMessage(),e);
            }
        }
        return response;
    }
    public void setConfig(ProcessorConfig config){
        this.config=config;
        defaultDecoder.setConfig(config);
    }
}
