/*
 * Builds a fixed list of twenty MovieClass categories, each with a display name, level 1 and a
 * query URL. Five general categories come first, then seven TV genres, then eight movie genres.
 * List positions follow this insertion order. Each URL ends with "&", so further query parameters
 * can be appended directly.
 */
package com.solnoro.powerful.recycleview.model;

import android.content.Context;

import java.util.ArrayList;

public class DefaultMovieClassList extends ArrayList<MovieClass>{
    /**
     * Filling happens in the constructor, so the list is complete as soon as it is created.
     */
    public DefaultMovieClassList(Context context){
        addDefaultClasses();
    }

    /**
     * Calling this again appends a second copy of all twenty entries, because nothing clears the
     * list first.
     */
    public void addDefaultClasses() {

        // Each of the five general categories uses its own API path with only the filter parameter
        // set.
        MovieClass movieClass1 = new MovieClass();
        movieClass1.setName("电视剧");
        movieClass1.setLevel(1);
        movieClass1.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&");
        add(movieClass1);

        MovieClass movieClass2 = new MovieClass();
        movieClass2.setName("电影");
        movieClass2.setLevel(1);
        movieClass2.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&");
        add(movieClass2);

        MovieClass movieClass3 = new MovieClass();
        movieClass3.setName("综艺");
        movieClass3.setLevel(1);
        movieClass3.setUrl("http://v.baidu.com/commonapi/tvshow2level/?filter=true&");
        add(movieClass3);

        MovieClass movieClass4 = new MovieClass();
        movieClass4.setName("动漫");
        movieClass4.setLevel(1);
        movieClass4.setUrl("http://v.baidu.com/commonapi/comic2level/?filter=true&");
        add(movieClass4);
        
        MovieClass movieClass5 = new MovieClass();
        movieClass5.setName("动画片");
        movieClass5.setLevel(1);
        // This path has an extra channel segment that the other four general categories do not
        // have.
        movieClass5.setUrl("http://v.baidu.com/channel/commonapi/shaoer2level/?filter=true&");
        add(movieClass5);
        


        // The TV genre entries reuse the first category's path and add a type parameter holding
        // the genre text. Their names carry the parent category in 『』 brackets.
        MovieClass movieClassDsj1 = new MovieClass();
        movieClassDsj1.setName("『电视』古装");
        movieClassDsj1.setLevel(1);
        movieClassDsj1.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&type=古装&");
        add(movieClassDsj1);

        MovieClass movieClassDsj2 = new MovieClass();
        movieClassDsj2.setName("『电视』武侠");
        movieClassDsj2.setLevel(1);
        movieClassDsj2.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&type=武侠&");
        add(movieClassDsj2);

        MovieClass movieClassDsj3 = new MovieClass();
        movieClassDsj3.setName("『电视』言情");
        movieClassDsj3.setLevel(1);
        movieClassDsj3.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&type=言情&");
        add(movieClassDsj3);

        MovieClass movieClassDsj4 = new MovieClass();
        movieClassDsj4.setName("『电视』喜剧");
        movieClassDsj4.setLevel(1);
        movieClassDsj4.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&type=喜剧&");
        add(movieClassDsj4);

        MovieClass movieClassDsj5 = new MovieClass();
        movieClassDsj5.setName("『电视』网剧");
        movieClassDsj5.setLevel(1);
        movieClassDsj5.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&type=网剧&");
        add(movieClassDsj5);

        MovieClass movieClassDsj6 = new MovieClass();
        movieClassDsj6.setName("『电视』谍战");
        movieClassDsj6.setLevel(1);
        movieClassDsj6.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&type=谍战&");
        add(movieClassDsj6);

        MovieClass movieClassDsj7 = new MovieClass();
        movieClassDsj7.setName("『电视』军旅");
        movieClassDsj7.setLevel(1);
        movieClassDsj7.setUrl("http://v.baidu.com/commonapi/tvplay2level/?filter=true&type=军旅&");
        add(movieClassDsj7);
        


        // The movie genre entries follow the same pattern on the second category's path, giving
        // eight entries after the seven TV genres.
        MovieClass movieClassDy1 = new MovieClass();
        movieClassDy1.setName("『电影』惊悚");
        movieClassDy1.setLevel(1);
        movieClassDy1.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=惊悚&");
        add(movieClassDy1);

        MovieClass movieClassDy2 = new MovieClass();
        movieClassDy2.setName("『电影』犯罪");
        movieClassDy2.setLevel(1);
        movieClassDy2.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=犯罪&");
        add(movieClassDy2);

        MovieClass movieClassDy3 = new MovieClass();
        movieClassDy3.setName("『电影』喜剧");
        movieClassDy3.setLevel(1);
        movieClassDy3.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=喜剧&");
        add(movieClassDy3);

        MovieClass movieClassDy4 = new MovieClass();
        movieClassDy4.setName("『电影』科幻");
        movieClassDy4.setLevel(1);
        movieClassDy4.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=科幻&");
        add(movieClassDy4);

        MovieClass movieClassDy5 = new MovieClass();
        movieClassDy5.setName("『电影』战争");
        movieClassDy5.setLevel(1);
        movieClassDy5.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=战争&");
        add(movieClassDy5);

        MovieClass movieClassDy6 = new MovieClass();
        movieClassDy6.setName("『电影』武侠");
        movieClassDy6.setLevel(1);
        movieClassDy6.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=武侠&");
        add(movieClassDy6);

        MovieClass movieClassDy7 = new MovieClass();
        movieClassDy7.setName("『电影』古装");
        movieClassDy7.setLevel(1);
        movieClassDy7.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=古装&");
        add(movieClassDy7);

        MovieClass movieClassDy8 = new MovieClass();
        movieClassDy8.setName("『电影』奇幻");
        movieClassDy8.setLevel(1);
        movieClassDy8.setUrl("http://v.baidu.com/commonapi/movie2level/?filter=true&type=奇幻&");
        // This is the last entry, so the list ends at index 19.
        add(movieClassDy8);
        
    }
}
