/*
 * Shows a full-screen bottom dialog that lists songs fetched from the server and reports the
 * chosen song's local file path through Callback. Each list load first posts to the
 * recommended-songs endpoint. If the search field has text it then requests a page of search
 * results, otherwise a page of new songs, and the rows are appended to the shared musicList that
 * the adapter displays. Tapping a song already recorded in the local MusicDB table selects its
 * stored path at once. Otherwise the song is downloaded, recorded in that table and then selected.
 * The scroll listener asks for the next page when the list is dragged to its last item.
 */
package com.garradex.module.video.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garradex.module.video.R;
import com.garradex.module.video.adapter.ChooseMusicAdapter;
import com.garradex.module.video.bean.Music;
import com.garradex.module.video.bean.MusicListBean;
import com.garradex.module.video.db.DBHelper;
import com.garradex.module.video.db.bean.MusicDB;
import com.garradex.module.video.db.bean.MusicDBDao;
import com.garradex.module.video.utils.FileUtils;
import com.garradex.module.video.utils.LogUtil;
import com.garradex.module.video.utils.ToastUtil;
import com.garradex.module.video.utils.http.API;
import com.garradex.module.video.utils.http.HttpURLConnectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MusicBottomDialog extends Dialog  implements View.OnClickListener{


    private RecyclerView rv_music;
    private EditText et_name;
    private ImageView iv_back;
    private ChooseMusicAdapter mChooseMusicAdapter=null;
    private ArrayList<Music> musicList=null;
    private int mMusicId=-1;
    private Callback callback=null;
    /**
     * Page number sent to the search and new-song endpoints, starting at 1. A reload resets it to
     * 1, and each load-more adds one before the page request goes out.
     */
    private int page=1;
    /**
     * Rows requested per page. It is sent with every search and new-song request.
     */
    private int pagesize=14;
    private Context context;
    private OnLoadMoreListener mOnLoadMoreListener=null;


    public void setCallback(Callback callback){
        this.callback=callback;
    }

    public MusicBottomDialog(Context context){
        super(context, R.style.dialog_full);
        this.context=context;

    }
    private View view;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnimation);
        // A preset view takes precedence. Otherwise the dialog_choose_music layout is inflated,
        // and it must contain rv_music, et_name and iv_back because they are looked up straight
        // after.
        if(view!=null){
            setContentView(view);
        }else{
            setContentView(R.layout.dialog_choose_music);
        }
        rv_music = findViewById(R.id.rv_music);
        et_name = findViewById(R.id.et_name);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this::onClick);
        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LogUtil.d("加载更多");
                // The next page follows the list shown: search results while the field has text.
                getRecommendSongsList(!TextUtils.isEmpty(et_name.getText()),false);
            }
        };
        // The listener is registered before initMusicList fills the adapter. onLoadMore can only
        // fire once the list holds items and has been dragged downward.
        rv_music.setOnScrollListener(mOnLoadMoreListener);

        initMusicList();

        //宽度全屏
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    private void initMusicList(){
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_music.setLayoutManager(manager);
        musicList=new ArrayList<>();
        mChooseMusicAdapter = new ChooseMusicAdapter(context, musicList);
       // A tap on a row goes through three cases in turn. A song whose id equals mMusicId clears
       // the choice. A song with a MusicDB row matching its id selects that row's stored path. Any
       // other song is downloaded.
       mChooseMusicAdapter.setOnItemClickListener((v, position) -> {
                Music music=musicList.get(position);
                if(mMusicId==music.getId()){
                    //取消选中
                    selectMusic("");
                    return;
                }
           // unique() returns null when no row has this song id, and that sends the tap on to
           // download.
           MusicDB musicDB= DBHelper.getInstance().getMusicDBDao().queryBuilder().where(MusicDBDao.Properties.SongId.eq(music.getId())).unique();
           if(musicDB!=null){
               selectMusic(musicDB.getPath());
               return;
           }
           LogUtil.d("下载："+music.getName());
               download(music);



        });
        rv_music.setAdapter(mChooseMusicAdapter);

        // Only the keyboard's search action is consumed. Returning false for other actions leaves
        // them to the default handling.
        et_name.setOnEditorActionListener(( v, actionId, event) -> {
            if (actionId ==  EditorInfo.IME_ACTION_SEARCH) {
                hideInput();
                // A search with the field empty reloads the recommended and new-song lists. With
                // text it reloads recommended songs followed by search results.
                getRecommendSongsList(!TextUtils.isEmpty(et_name.getText()),true);
                return true;
            }
            return false;
        });
        // The first load runs without a search and clears the list. It shows the recommended songs
        // and then page 1 of the new songs.
        getRecommendSongsList(false,true);


    }
    private void selectMusic(String path){
        if(callback!=null){
            callback.chooseMusic(path);
        }
    }
    protected void hideInput() {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null while the window has no decor view yet. In that case the
        // keyboard is left as it is.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    /**
     *
     * @param isSearch  是否搜索
     * @param isClean   是否清空
     */
    private void getRecommendSongsList(boolean isSearch,boolean isClean){
        HttpURLConnectionUtils.postRequest(API.server + "/Video/Song/recommendSongs", "_token=" + API.TOKEN, new HttpURLConnectionUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                // The same recommended list is fetched on every call. Its rows are only used when
                // isClean is true. On load-more the response serves just to advance the page
                // before the page request runs.
                MusicListBean bean = JSON.parseObject(response, MusicListBean.class);

                if(isClean){
                    musicList.clear();
                    if(bean.getData().size()>0){
                        // The first row of each block gets its own type value: 1 for recommended
                        // here, 3 for search and 2 for new songs below. Only page 1 of the paged
                        // blocks is marked.
                        bean.getData().get(0).setType(1);
                    }
                    musicList.addAll(bean.getData());
                    // Example: the initial load sets page to 1, and the new-song request asks for
                    // page 1. The first load-more raises it to 2, so that request asks for the
                    // second 14 rows.
                    page=1;
                }else{
                    page++;
                }
                mChooseMusicAdapter.notifyDataSetChanged();
                if(isSearch){
                    getSearchSongsList(et_name.getText().toString().trim());
                }else{
                    getNewSongsList();
                }
                // The load-more flag is released once this request returns. The search or new-song
                // request it started may still be in flight.
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadingFinish();
                }
            }
            @Override
            public void onError(String message) {
                ToastUtil.showShort(message);
                LogUtil.d("接收数据:" + message);
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadingFinish();
                }
            }
        });

    }
    //搜索
    private void getSearchSongsList(String name){
        String encodedName;
        try {
            // UTF-8 is always supported on Java, so the fallback keeps the raw name only in
            // theory. For example, "a b" is sent as "a+b".
            encodedName = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = name;
        }
        HttpURLConnectionUtils.postRequest(API.server + "/Video/Song/searchSong", "_token=" + API.TOKEN+"&page="+page+"&pagesize="+pagesize+"&name="+encodedName, new HttpURLConnectionUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                MusicListBean bean = JSON.parseObject(response, MusicListBean.class);
                // page was already set or raised by getRecommendSongsList before this request
                // started. It is read again here when the response arrives.
                if(page==1&&bean.getData().size()>0){
                    bean.getData().get(0).setType(3);
                }
                musicList.addAll(bean.getData());
                mChooseMusicAdapter.notifyDataSetChanged();

            }
            @Override
            public void onError(String message) {
                ToastUtil.showShort(message);
                LogUtil.d("接收数据:" + message);
            }
        });

    }
    //最新
    private void getNewSongsList(){
        HttpURLConnectionUtils.postRequest(API.server + "/Video/Song/newSongs", "_token=" + API.TOKEN+"&page="+page+"&pagesize="+pagesize, new HttpURLConnectionUtils.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                MusicListBean bean = JSON.parseObject(response, MusicListBean.class);
                if(page==1&&bean.getData().size()>0){
                    bean.getData().get(0).setType(2);
                }
                musicList.addAll(bean.getData());
                mChooseMusicAdapter.notifyDataSetChanged();

            }
            @Override
            public void onError(String message) {
                ToastUtil.showShort(message);
                LogUtil.d("接收数据:" + message);
            }
        });

    }


    /**
     * The download is saved to the file that FileUtils.newMp3File gives for the song id. A
     * progress dialog stays open until either callback runs.
     */
    private void download(Music music){
        LoadingDialog loadingDialog=new LoadingDialog.Builder(context)
                .setMessage(context.getString(R.string.common_downloading))
                .create();
            String fileUrl = API.server+"/Video/Song/downloadSong";
            String param = "_token=" + API.TOKEN+"&songId="+music.getId();
            loadingDialog.show();
            HttpURLConnectionUtils.downloadFile(fileUrl, param, FileUtils.newMp3File(music.getId()).getAbsolutePath(), new HttpURLConnectionUtils.OnRequestCallBack() {
                @Override
                public void onSuccess(String filePath) {
                    ToastUtil.showShort(R.string.download_success);
                    LogUtil.d("filePath:"+filePath);
                    loadingDialog.dismiss();
                    // The downloaded path is stored on the Music item and in a new MusicDB row. A
                    // later tap on the same song then finds the row and skips downloading.
                    music.setPath(filePath);
                    MusicDB musicDB=new MusicDB(music.getId(), music.getName(), music.getSinger(), music.getDuration(),music.getCover(),music.getPath());
                    long result=DBHelper.getInstance().getMusicDBDao().insert(musicDB);
                    if(result>-1){
                        LogUtil.d("音乐数据添加成功");
                    }else{
                        LogUtil.d("音乐数据添加失败");
                    }
                    // refreshMusic runs before chooseMusic, so the callback sees the database
                    // update before the new path arrives.
                    if(callback!=null)callback.refreshMusic();
                    selectMusic(filePath);
                }
                @Override
                public void onError(String message) {
                    // On failure the progress dialog is closed and the message shown. Nothing is
                    // stored or selected.
                    loadingDialog.dismiss();
                    ToastUtil.showShort(message);

                }
            });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            dismiss();
        }
    }

    /**
     * chooseMusic receives a file path, or an empty string to clear the choice. refreshMusic is
     * called after a new song has been downloaded.
     */
    public interface Callback{
        void chooseMusic(String path);
        void refreshMusic();
    }

    /**
     * Tracks the direction of the last scroll and a loading flag. It calls onLoadMore once per
     * downward drag that ends at the last row, until onLoadingFinish resets the flag.
     */
    public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {
        private boolean mIsScrollToBottom;
        private boolean mLoading;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the latest scroll step counts. A final upward movement cancels a load even if
            // the list ends at the bottom.
            mIsScrollToBottom = dy > 0;
        }
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The check waits until scrolling stops so that one drag triggers at most one load.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int itemCount = linearLayoutManager.getItemCount();
            // Example: with 14 rows, a downward drag that ends with row 13 fully visible fires
            // onLoadMore. If row 13 is only partly visible, nothing fires.
            if (!mLoading && itemCount > 0 && mIsScrollToBottom && lastCompletelyVisibleItemPosition == itemCount - 1) {
                onLoadMore();
                // The flag is set after onLoadMore returns. The requests it starts run
                // asynchronously, and onLoadingFinish clears the flag from their callbacks.
                mLoading = true;
            }
        }
        public void onLoadingFinish() {
            mLoading = false;
        }
        public abstract void onLoadMore();
    }
}
