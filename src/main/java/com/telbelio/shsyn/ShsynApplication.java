/*
 * Starts the Spring Boot application, turns on scheduled tasks and registers MyBatis mapper
 * interfaces found in any mapper package under the base package.
 */
package com.telbelio.shsyn;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@MapperScan("com.telbelio.shsyn.**.mapper")
public class ShsynApplication {

  public static void main(String[] args) {
    // Passes command-line arguments through, so Spring properties can be overridden at startup.
    SpringApplication.run(ShsynApplication.class, args);
  }

}
