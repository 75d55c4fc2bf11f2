package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class History extends General_Activity {
    private GridView gv;
    private float scrollOverlap = 0;

    //страинца истории прослушивания, показывает треки которые пользователь хоть раз слушал
    private final ArrayList<String> list = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Integer> playback_position = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //отступ от края на сумму равную размеру кнопок скроллинга
        scrollOverlap = 31*getResources().getDisplayMetrics().density;
        // 31dp converted to pixels, the size of the scroll buttons; at density 2 it is 62px.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_action_history);

        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);
        gv = findViewById(R.id.grid_view);

        //листание списка, собственно скроллинг
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls by one grid height less the overlap so rows near the buttons stay in view; a
                // 1000px grid at density 2 moves 938px.
                gv.smoothScrollBy(gv.getHeight() - (int)scrollOverlap, 300);
            }
        }));

        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.smoothScrollBy(-gv.getHeight() + (int)scrollOverlap, 300);
            }
        }));

        // Full width, with the height following the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //заполнение

        final ArrayList<String> desc = new ArrayList<>();
        final ArrayList<String> time = new ArrayList<>();

        //здесь работаем  с массивом истории
        //в нем: нименование песни, путь к файлу, описание, позиция воспроизведения файла

        for(String entry: MusicService.history){
            // Each entry holds four newline-separated fields: name, path, description, playback
            // position.
            final String[] fields = entry.split("\n");
            // Malformed entries are skipped before any list is touched, so all five lists stay
            // aligned by index and a clicked grid position picks matching name, path and position.
            if(fields.length != 4){continue;}
            list.add(fields[0]);
            paths.add(fields[1]);
            playback_position.add(Integer.valueOf(fields[3]));
            desc.add(fields[2]);
            time.add(GetTimeSize.getTime(Integer.valueOf(fields[3])));
        }

        SimpleAdapter_For_History adapter = new SimpleAdapter_For_History(this ,desc, time, list);
        gv.setAdapter(adapter);

        //обработка нажатий на список

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // переключиться на выбранный трек
                startService(new Intent(History.this, MusicService.class).putExtra("action", "show_list_at_given_position_and_play")
                        .putExtra("name", list.get(position))
                        .putExtra("path", paths.get(position))
                        .putExtra("playback_pos", playback_position.get(position)));
                try{
                    finish();
                }catch (Throwable ignored){}
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
            {
                finish();
                break;
            }
            case R.id.clear_history:{
                //очистим массив истории
                MusicService.history.clear();
                // Saving the empty list makes the clear survive a restart.
                File_Operations.saveArrayList("history", MusicService.history);
                //проще всего теперь переоткрыть страницу
                finish();
                // Relaunching with the same intent rebuilds the grid from the now empty history.
                startActivity(getIntent());
                break;
            }
        }
    }
}
